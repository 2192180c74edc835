package solar.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class SunTimesCalculatorTest {

    private static SunTimesCalculator at(int hour, int minute) {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        // Daylight saving is read from the default zone.
        TimeZone.setDefault(utc);
        Calendar cal = Calendar.getInstance(utc);
        cal.clear();
        cal.set(2026, Calendar.MARCH, 20, hour, minute);
        SunTimesCalculator calculator = new SunTimesCalculator();
        // Greenwich at the equinox: sunrise near 06:02 and sunset near 18:14 UTC.
        calculator.computeSunTimes(cal, utc, 51.48, 0.0);
        return calculator;
    }

    @Test
    public void dayLiesBetweenSunriseAndSunset() {
        SunTimesCalculator noon = at(12, 0);
        Calendar sunrise = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        sunrise.setTimeInMillis(noon.sunriseMillis);
        Calendar sunset = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        sunset.setTimeInMillis(noon.sunsetMillis);
        assertEquals(6, sunrise.get(Calendar.HOUR_OF_DAY));
        assertEquals(18, sunset.get(Calendar.HOUR_OF_DAY));

        assertEquals(0, noon.dayStatus);
        assertEquals(1, at(2, 0).dayStatus);
        assertEquals(1, at(22, 0).dayStatus);
        assertTrue(at(6, 30).dayStatus == 0 && at(17, 50).dayStatus == 0);
    }
}
