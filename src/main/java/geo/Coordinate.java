package geo;

public class Coordinate {

    private double latitude;

    private double longitude;

    public Coordinate( double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String toString() {
        String str;
        // Each part is formatted as degrees, minutes and seconds of the absolute value; the sign
        // becomes a letter. For -33.5: 33 degrees, 30 minutes, 0.0 seconds, then S.
        int degrees = (int) Math.floor( Math.abs( getLatitude()));
        double abs = Math.abs( getLatitude()) - ((double) degrees);
        int min = (int) Math.floor( abs * 60d);
        // Seconds are printed as a raw double without rounding, so floating-point remainders can
        // show many digits.
        String str2 = ((degrees + "?") + min + "'") + ((abs * 60d) - ((double) min)) * 60d + "\"";

        // Zero and positive values both give N. Likewise, longitude 0 gives E.
        if ( getLatitude() < 0d) {
            str = str2 + "S";
        } else {
            str = str2 + "N";
        }

        int degrees2 = (int) Math.floor( Math.abs( getLongitude()));
        double abs2 = Math.abs( getLongitude()) - degrees2;
        int min2 = (int) Math.floor( abs2 * 60d);
        String str3 = degrees2 + "?" +min2 + "'" +((abs2 * 60d) - ((double)  min2)) * 60d + "\"";

        if (getLongitude() < 0d) {
            str3 = str3 + "W";
        } else {
            str3 = str3 + "E";
        }

        return str + " " + str3;
    }
}
