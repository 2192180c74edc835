/*
 * Computes a day's sunrise and sunset from a date and a coordinate, using polynomial solar series
 * in T, the Julian centuries counted from day 2451545.0. riseHours and setHours each make a first
 * estimate from values at the day's T. They then recompute the equation of time and declination at
 * that estimate and return a refined time in minutes from UTC midnight. The public getters add the
 * zone offset and an optional hour, and computeSunTimes turns both results into epoch millis and
 * sets dayStatus.
 */
package solar.position;

import geo.Coordinate;

import java.util.Calendar;
import java.util.TimeZone;

public class SunTimesCalculator {

    /**
     * Epoch millis written only by computeSunTimes, as is sunsetMillis.
     */
    public long sunriseMillis;

    public long sunsetMillis;

    public int dayStatus;


    private static double apparentLongitude(double T) {
        // Subtracts 0.00569 and a term in the same 125.04 − 1934.136·T angle that
        // correctedObliquity uses.
        return ((trueLongitude( T) - 0.00569) - ( sine( toRadians( 125.04 - ( 1934.136 * T))) * 0.00478));
    }

    private static double trueLongitude(double T) {
        return meanLongitude( T) + equationOfCenter( T);
    }

    public static double getSunriseHours( double jd, Coordinate location, TimeZone timezone, boolean isDaylightSavingTimeActive) {
        // Negating longitude makes east negative for riseHours. rawOffset in ms divided by 60000
        // gives minutes, so 3600000 adds 60 and the result stays in minutes. DST adds a flat 60
        // minutes, whatever saving the zone itself uses.
        double sunrise = riseHours( jd, location.getLatitude(), -location.getLongitude(), 90.83333) + timezone.getRawOffset() / 60000.0;
        if (isDaylightSavingTimeActive) {
            sunrise += 60.0;
        }
        return sunrise;
    }

    public static double getSunriseHoursOn( Calendar cal, Coordinate loc, TimeZone tz, boolean isDST) {
        return getSunriseHours( julianDay( cal), loc, tz, isDST);
    }

    private static double sine(double x) {
        return Math.sin( x);
    }

    private static double cosine(double x) {
        return Math.cos( x);
    }

    private static double tangent(double x) {
        return Math.tan( x);
    }

    private static double toRadians(double x) {
        return Math.toRadians( x);
    }

    private static double toDegrees(double x) {
        return Math.toDegrees( x);
    }

    private static double arcSin(double x) {
        return Math.asin( x);
    }

    private static double arcCos(double x) {
        return Math.acos( x);
    }


    private static double correctedObliquity(double T) {
        double correction = 125.04 - (1934.136 * T);
        return meanObliquity( T) + (0.00256 * cosine( toRadians( correction)));
    }

    private static double eccentricity(double T) {
        return 0.016708634 - (T * ((1.267E-7 * T) + 4.2037E-5));
    }

    private static double equationOfCenter(double T) {
        double m = meanAnomaly( T);
        return (((1.914602 - ((0.004817 + (1.4E-5 * T)) * T)) * sine( toRadians( m)))
                + (
                    (0.019993 - (0.000101 * T)) * sine( toRadians( m) * 2d)
                 )
                + (0.000289 * sine( toRadians( m) * 3d))
               );
    }

    private static double equationOfTime(double julianCenturies) {
        double epsilon = correctedObliquity( julianCenturies);
        double meanLongitude = meanLongitude( julianCenturies);
        double eccentricity = eccentricity( julianCenturies);
        double meanAnomalySun = meanAnomaly( julianCenturies);
        // y is tan²(ε/2). The series is in radians, toDegrees converts it, and multiplying by 4
        // turns degrees into minutes at 4 minutes per degree.
        double y = Math.pow( tangent( toRadians( epsilon) / 2d), 2d);
        return toDegrees(
                (y * sine(toRadians(meanLongitude) * 2))
                - ((2.0 * eccentricity) * sine(toRadians(meanAnomalySun)))
                + ((((4.0 * eccentricity) * y) * sine(toRadians(meanAnomalySun))) * cosine(toRadians(meanLongitude) * 2))
                - (((0.5 * y) * y) * sine(toRadians(meanLongitude) * 4))
                - (((1.25 * eccentricity) * eccentricity) * sine(toRadians(meanAnomalySun) * 2))
        ) * 4;
    }

    /**
     * Longitude is positive west here. Each pass takes noon (720 minutes), adds 4 minutes per
     * degree of longitude minus the hour angle, and subtracts the equation of time. The second
     * pass moves T by timeUTC/1440 of a day, so it sees the sun at the first estimate. With
     * longitude 0, hour angle 90° and eqTime 0: 720 − 360 = 360, which is 06:00 UTC.
     */
    private static double riseHours( double jd, double latitude, double longitude, double angle) {
        double julianCenturies = toJulianCenturies( jd);
        double eqTime = equationOfTime( julianCenturies);
        double solarDec = declination( julianCenturies);
        double hourAngle = hourAngle( latitude, solarDec, angle);
        double delta = longitude - toDegrees( hourAngle);
        double timeDiff = 4d * delta;

        double timeUTC = 720 + timeDiff - eqTime;

        double newt = toJulianCenturies( toJulianDay( julianCenturies) + (timeUTC / 1440.0));
        eqTime = equationOfTime( newt);
        solarDec = declination( newt);

        hourAngle = hourAngle( latitude, solarDec, angle);
        delta = longitude - toDegrees( hourAngle);

        timeDiff = 4 * delta;
        timeUTC = 720 + timeDiff - eqTime;
        return timeUTC;
    }

    private static double meanAnomaly(double julianCenturies) {
        return 357.52911 + ((35999.05029 - (0.0001537 * julianCenturies)) * julianCenturies);
    }

    private static double meanLongitude( double julianCenturies) {
        double longitude = 280.46646 + ((36000.76983 + (0.0003032 * julianCenturies)) * julianCenturies);
        // bring the angle into the range 0..360 degrees
        while (longitude > 360d || longitude < 0d) {
            // For example, 370 becomes 10 and -10 becomes 350; exactly 0 or 360 is left unchanged.
            if (longitude < 0.0d) {
                longitude += 360.0d;
            }
            if (longitude > 360.0d) {
                longitude -= 360.0d;
            }
        }

        return longitude;
    }

    private static double meanObliquity( double julianCenturies) {
        // Degrees plus arc-minutes plus arc-seconds, each divided by 60 in turn. At T = 0 it is 23
        // + (26 + 21.448/60)/60 ≈ 23.43929.
        return 23.0 + ((26d + ((21.448 - (julianCenturies * (46.815 + (julianCenturies * (0.00059 - (julianCenturies * 0.001813)))))) / 60d)) / 60d);
    }

    private static double julianDay( Calendar cal) {
        // Works on a clone, so the caller's Calendar is untouched; the value is taken at
        // 12:00:00.000 of that date.
        Calendar noon = (Calendar) cal.clone();
        noon.set( Calendar.MILLISECOND, 0);
        noon.set( Calendar.SECOND, 0);
        noon.set( Calendar.MINUTE, 0);
        noon.set( Calendar.HOUR_OF_DAY, 12);
        return JulianDates.fromCalendar( noon);
    }

    private static double negHourAngle( double latitude, double dec, double angle) {
        return -hourAngle( latitude, dec, angle);
    }

    private static double hourAngle( double latitude, double declination, double angle) {
        // The acos argument is cos(angle)/(cos lat · cos dec) − tan lat · tan dec. Outside −1..1,
        // Math.acos returns NaN, which flows through to the minute results.
        double x = (cosine( toRadians( angle )) / (cosine( toRadians( latitude )) * cosine( toRadians( declination))));
        return arcCos( x - (tangent( toRadians( latitude)) * tangent( toRadians( declination))));
    }

    private static double toJulianCenturies( double julianDays) {
        // Julian day 2451545.0 gives T = 0, and each 36525 days adds 1; toJulianDay is the
        // inverse.
        return (julianDays - 2451545.0d) / 36525d;
    }

    private static double toJulianDay( double julianCenturies) {
        return (julianCenturies * 36525d) + 2451545d;
    }

    private static double declination( double julianCenturies) {
        double obliquity = correctedObliquity( julianCenturies);
        double appLongitude = apparentLongitude( julianCenturies);
        // Declination in degrees: asin(sin ε · sin λ), using the corrected obliquity and the
        // apparent longitude.
        return toDegrees( arcSin( sine( toRadians( obliquity)) * sine( toRadians( appLongitude))));
    }

    /**
     * Minutes to millis, truncated toward zero: 360.5 gives 21630000, and NaN casts to 0.
     */
    private static long toMillis( double hours) {
        return (long) ((hours * 60d) * 1000d);
    }

    private static double setHours( double jd, double latitude, double lng, double angle) {
        double t = toJulianCenturies( jd);
        double eqtime = equationOfTime( t);
        double solarDec = declination( t);
        // Mirrors riseHours with the hour angle negated, so the time lands after noon. With
        // longitude 0, hour angle 90° and eqTime 0: 720 + 360 = 1080, which is 18:00 UTC.
        double hourAngle = negHourAngle( latitude, solarDec, angle);
        double delta = lng - toDegrees( hourAngle);
        double timeDiff = 4.0d * delta;
        double timeUTC = (720.0d + timeDiff) - eqtime;
        double newt = toJulianCenturies( toJulianDay( t) + (timeUTC / 1440d));
        double eqtime2 = equationOfTime( newt);
        double solarDec2 = declination( newt);
        double hourAngle2 = negHourAngle( latitude, solarDec2, angle);
        double delta2 = lng - toDegrees( hourAngle2);
        double timeDiff2 = 4.0d * delta2;
        return (720.0d + timeDiff2) - eqtime2;
    }

    public static double getSunsetHours( double julianDay, Coordinate loc, TimeZone tz, boolean isDaylightTime) {
        // Same conversion as getSunriseHours: west-positive longitude, the zone's raw offset in
        // minutes, and 60 more minutes when daylight time is flagged.
        double sunset = setHours( julianDay, loc.getLatitude(), -loc.getLongitude(), 90.83333) + tz.getRawOffset() / 60000.0;
        if (isDaylightTime) {
            sunset += 60.0;
        }
        return sunset;
    }

    public static double getSunsetHoursOn(Calendar cal, Coordinate loc, TimeZone tz, boolean isDST) {
        return getSunsetHours( julianDay( cal), loc, tz, isDST);
    }

    private boolean isDaylightTime(Calendar cal) {
        // Asks the calendar's own zone about the instant the calendar currently holds.
        return cal.getTimeZone().inDaylightTime(cal.getTime());
    }


    public void computeSunTimes(Calendar cal, TimeZone tz, double latitude, double longitude) {
        Coordinate loc = new Coordinate( latitude, longitude);
        
        long now = cal.getTimeInMillis(); // current time in epoch millis
        // now is read before these fields are cleared; afterwards the caller's Calendar stays at
        // local midnight of its date.
        cal.set( Calendar.HOUR_OF_DAY, 0);
        cal.set( Calendar.MINUTE, 0);
        cal.set( Calendar.SECOND, 0);
        cal.set( Calendar.MILLISECOND, 0);
        long dayStart = cal.getTimeInMillis(); // start of the day in the calendar's time zone
        // Offsets come from cal's own zone, and the daylight-time check runs at midnight, so both
        // times use that day's midnight state.
        this.sunsetMillis = dayStart + toMillis( getSunsetHoursOn( cal, loc, cal.getTimeZone(), isDaylightTime( cal)));
        this.sunriseMillis = dayStart + toMillis(getSunriseHoursOn( cal, loc, cal.getTimeZone(), isDaylightTime( cal)));
        // 0 (day) only when now lies strictly between sunriseMillis and sunsetMillis, otherwise 1,
        // including exact equality.
        if (this.sunriseMillis < now && this.sunsetMillis > now) {
            this.dayStatus = 0;
        } else {
            this.dayStatus = 1;
        }
    }
}
