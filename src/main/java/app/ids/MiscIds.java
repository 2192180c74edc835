/*
 * Holds one public, non-final static int identifier, StyleId, for other code to read.
 */
package app.ids;

public abstract class MiscIds {
    public static int StyleId = 2130968824;
}
