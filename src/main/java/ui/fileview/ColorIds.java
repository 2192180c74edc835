/*
 * The defaults are platform colour resources, so rows work without any app resources.
 */
package ui.fileview;

/**
 * Label colours of a file row that can or cannot be chosen. Non-final, so callers read the value
 * at run time.
 */
public abstract class ColorIds {
    public static int enabledText = android.R.color.white;
    public static int disabledText = android.R.color.darker_gray;
}
