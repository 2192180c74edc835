/*
 * Colour helpers for alpha, KML hex strings, and tinting the colour picker's preset buttons from
 * the colours stored in Preferences.
 */
package org.belriro.android.digihudpro.helpers;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageButton;

import org.belriro.android.digihudpro.R;
import org.belriro.android.digihudpro.dialog.ColourPickerDialog;

public class colours {

    /**
     * The colour with its alpha set to the given fraction (0 to 1).
     */
    public static int alphaFilter(int colour, float alpha) {
        // Example: an alpha of 0.5 gives round(127.5) = 128, and the RGB channels are kept.
        return Color.argb(Math.round(alpha * 255), Color.red(colour), Color.green(colour), Color.blue(colour));
    }

    /**
     * KML writes colours as aabbggrr in hex.
     */
    public static String colorAsKMLString(int argb) {
        // Example: 0xFF112233 (alpha ff, red 11, green 22, blue 33) gives ff332211.
        return String.format("%02x%02x%02x%02x", Color.alpha(argb), Color.blue(argb), Color.green(argb), Color.red(argb));
    }

    /**
     * Tints the ten preset buttons with the HUD text colours or, for the screen, the screen colours.
     */
    public static void refreshColours(ColourPickerDialog dialog, boolean hudText) {
        final int[] buttons = {R.id.buttonRed, R.id.buttonOrange, R.id.buttonYellow, R.id.buttonGreen, R.id.buttonBlue,
                R.id.buttonCyan, R.id.buttonMagenta, R.id.buttonApple, R.id.buttonGrey, R.id.buttonWhite};
        // Both arrays run in the same order, so buttons[i] takes colours[i]; each has ten entries.
        final int[] colours = hudText
                ? new int[]{Preferences.CustomColour1, Preferences.CustomColour2, Preferences.CustomColour3, Preferences.CustomColour4, Preferences.CustomColour5,
                        Preferences.CustomColour6, Preferences.CustomColour7, Preferences.CustomColour8, Preferences.CustomColour9, Preferences.CustomColour10}
                : new int[]{Preferences.CustomScreenColour1, Preferences.CustomScreenColour2, Preferences.CustomScreenColour3, Preferences.CustomScreenColour4, Preferences.CustomScreenColour5,
                        Preferences.CustomScreenColour6, Preferences.CustomScreenColour7, Preferences.CustomScreenColour8, Preferences.CustomScreenColour9, Preferences.CustomScreenColour10};
        for (int i = 0; i < buttons.length; i++) {
            final ImageButton button = dialog.findViewById(buttons[i]);
            // A layout that lacks one of these buttons is skipped rather than failing.
            if (button != null) {
                // SRC_ATOP tints only the button's drawn pixels and keeps its shape.
                button.setColorFilter(colours[i], PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
