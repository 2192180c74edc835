/*
 * Base activity that hides the navigation bars in onCreate and lets subclasses set the window's
 * screen brightness from the Preferences fields: a fixed day or night level, a level chosen by the
 * current day state, or the device's own brightness.
 */
package org.belriro.android.digihudpro.baseclasses;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import org.belriro.android.digihudpro.helpers.Preferences;
import org.belriro.android.digihudpro.helpers.misc;

abstract public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hide the navigation bars (inset type 2) on the decor view
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).hide(WindowInsetsCompat.Type.navigationBars());
    }

    // method to set screen brightness depending on day or night-time or user preference
    protected void setScreenBrightnessByTimeOfDay() {
        // Delegates to the static overload so that code in this package holding only a Window
        // applies the same brightness rule.
        setScreenBrightnessByTimeOfDay(getWindow());
    }

    static void setScreenBrightnessByTimeOfDay(Window window) {
        try {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (!Preferences.UseDeviceBrightness) {
                // Any DayNightAuto value other than "day" or "night", such as "auto", falls
                // through to the day-state check below.
                if (Preferences.DayNightAuto.equals("day")) {
                    layoutParams.screenBrightness = Preferences.DayBrightness;
                } else if (Preferences.DayNightAuto.equals("night")) {
                    layoutParams.screenBrightness = Preferences.NightBrightness;
                } else {
                    // A day state of 0 selects the day level; every other value selects the night
                    // level.
                    if (misc.getDayState() == 0) {
                        layoutParams.screenBrightness = Preferences.DayBrightness;
                    } else {
                        layoutParams.screenBrightness = Preferences.NightBrightness;
                    }
                }
            }
            // When UseDeviceBrightness is true, the params go back unchanged, so the window keeps
            // whatever brightness they already held.
            window.setAttributes(layoutParams);
        } catch (Exception ignore) {

        }
    }
}
