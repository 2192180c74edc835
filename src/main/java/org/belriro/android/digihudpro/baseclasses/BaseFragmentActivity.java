/*
 * Gives every screen that hosts fragments hidden navigation bars from creation onwards, and a
 * brightness rule shared with the other base class.
 */
package org.belriro.android.digihudpro.baseclasses;

import android.os.Bundle;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * Base for the screens that host fragments, with the same window setup and brightness helper as
 * BaseAppCompatActivity.
 */
abstract public class BaseFragmentActivity extends FragmentActivity {

    /**
     * The bars are hidden once per creation, so a recreated activity hides them again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hide the navigation bars (inset type 2) on the decor view
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).hide(WindowInsetsCompat.Type.navigationBars());
    }

    // method to set screen brightness depending on day or night-time or user preference
    protected void setScreenBrightnessByTimeOfDay() {
        // Delegates to the static helper of BaseAppCompatActivity with this screen's window, so
        // both base classes apply one rule.
        BaseAppCompatActivity.setScreenBrightnessByTimeOfDay(getWindow());
    }
}
