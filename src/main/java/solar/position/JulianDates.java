/*
 * Reads only epoch milliseconds, so the calendar's time zone plays no part. Example: one day after
 * the epoch gives 2440588.5.
 */
package solar.position;

import java.util.Calendar;

public abstract class JulianDates {

    /**
     * The Julian day of the calendar's instant: days since noon UTC of 1 January 4713 BC,
     * whose epoch 1970-01-01T00:00Z is day 2440587.5.
     */
    public static double fromCalendar(Calendar calendar) {
        return calendar.getTimeInMillis() / 86400000.0 + 2440587.5;
    }
}
