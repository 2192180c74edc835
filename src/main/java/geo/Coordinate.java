/*
 * Holds a latitude and longitude in degrees and renders them as whole degrees, whole minutes and
 * fractional seconds, each followed by a hemisphere letter.
 */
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
        String latitudeText;
        // For latitude -33.5: degrees 33, fraction 0.5, minutes 30, seconds 0.0, giving
        // 33?30'0.0"S. The sign only picks the letter, and zero counts as N.
        int degrees = (int) Math.floor( Math.abs( getLatitude()));
        double fraction = Math.abs( getLatitude()) - degrees;
        int min = (int) Math.floor( fraction * 60d);
        String latitudeDms = ((degrees + "?") + min + "'") + ((fraction * 60d) - min) * 60d + "\"";

        if ( getLatitude() < 0d) {
            latitudeText = latitudeDms + "S";
        } else {
            latitudeText = latitudeDms + "N";
        }

        int degrees2 = (int) Math.floor( Math.abs( getLongitude()));
        double fraction2 = Math.abs( getLongitude()) - degrees2;
        int min2 = (int) Math.floor( fraction2 * 60d);
        // Longitude follows the same steps: 151.25 gives 151?15'0.0"E, and a negative value gets
        // W.
        String longitudeText = degrees2 + "?" +min2 + "'" +((fraction2 * 60d) - min2) * 60d + "\"";

        if (getLongitude() < 0d) {
            longitudeText = longitudeText + "W";
        } else {
            longitudeText = longitudeText + "E";
        }

        return latitudeText + " " + longitudeText;
    }
}
