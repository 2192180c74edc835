/*
 * Holds two public, non-final static int identifiers for other code to read.
 */
package app.ids;

public abstract class DimenIds {
    public static int DimenIdA = 2131165270;
    public static int DimenIdB = 2131165271;
}
