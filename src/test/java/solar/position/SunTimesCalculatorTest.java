/*
 * Tests SunTimesCalculator.computeSunTimes against known sunrise and sunset times. At Greenwich on
 * the equinox it checks the hours and the day-or-night flag dayStatus. In New York and Edinburgh
 * it checks local clock minutes on dates on either side of daylight saving. One test changes the
 * default time zone, and the @After method puts it back.
 */
package solar.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class SunTimesCalculatorTest {

    /**
     * Captured when the test instance is made, before any test body changes the default.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();

    @After
    public void restoreDefaultZone() {
        TimeZone.setDefault(defaultZone);
    }

    private static SunTimesCalculator at(int hour, int minute) {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Calendar cal = Calendar.getInstance(utc);
        // clear() also zeroes seconds and milliseconds, so the calendar stands at exactly that
        // minute.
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

        // dayStatus is 0 between sunrise and sunset and 1 at night.
        assertEquals(0, noon.dayStatus);
        assertEquals(1, at(2, 0).dayStatus);
        assertEquals(1, at(22, 0).dayStatus);
        // 06:30 and 17:50 lie just inside the day, close to sunrise and sunset.
        assertTrue(at(6, 30).dayStatus == 0 && at(17, 50).dayStatus == 0);
    }

    /** Sunrise and sunset as minutes after midnight in that zone, on that date. */
    private static double[] sunTimes(String zone, int month, int day, double latitude, double longitude) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(zone));
        cal.clear();
        cal.set(2026, month, day, 12, 0);
        SunTimesCalculator calculator = new SunTimesCalculator();
        calculator.computeSunTimes(cal, cal.getTimeZone(), latitude, longitude);
        // cal is read only after computeSunTimes. The expected values are minutes after midnight,
        // so they hold only if the call has left cal at that day's midnight.
        long midnight = cal.getTimeInMillis();
        return new double[] {(calculator.sunriseMillis - midnight) / 60000.0, (calculator.sunsetMillis - midnight) / 60000.0};
    }

    @Test
    public void timesFollowTheDaylightSavingOfTheDateAndZoneAsked() {
        // One of these two dates has the other daylight-saving state than the day the test runs.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // New York on 21 June: 05:25 and 20:31 EDT.
        double[] newYork = sunTimes("America/New_York", Calendar.JUNE, 21, 40.7128, -74.0060);
        // 5 × 60 + 25 = 325 minutes, with one minute of tolerance.
        assertEquals(5 * 60 + 25, newYork[0], 1);
        assertEquals(20 * 60 + 31, newYork[1], 1);
        // Edinburgh on 15 December: 08:38 and 15:38 GMT.
        double[] edinburgh = sunTimes("Europe/London", Calendar.DECEMBER, 15, 55.9533, -3.1883);
        assertEquals(8 * 60 + 38, edinburgh[0], 1);
        assertEquals(15 * 60 + 38, edinburgh[1], 1);
    }
}
