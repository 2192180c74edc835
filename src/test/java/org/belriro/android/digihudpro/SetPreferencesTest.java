/*
 * Checks that settings changed on the SetPreferences screen reach the HUD when it resumes. The HUD
 * is paused, preferences are set through their Preference objects, and on resume both the
 * Preferences fields and the HUD's views follow them.
 */
package org.belriro.android.digihudpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;

import org.belriro.android.digihudpro.helpers.Preferences;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetPreferencesTest {

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void choicesApplyWhenTheHudResumes() {
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        assertEquals(View.VISIBLE, hud.findViewById(R.id.llTripCounter).getVisibility());

        // The HUD is paused first, as when the settings screen covers it, so the resume below is
        // what brings the new values in.
        app.controllerOf(hud).pause();
        SetPreferences settings = app.start(SetPreferences.class);
        CheckBoxPreference trip = (CheckBoxPreference) settings.findPreference("showTripPref");
        assertTrue(trip.isChecked());
        // setChecked and setValue store the value in shared preferences, as a user's choice would.
        trip.setChecked(false);
        ((ListPreference) settings.findPreference("defineAvgPrecision")).setValue("2");
        ((ListPreference) settings.findPreference("defineNumberAlignment")).setValue("0");

        app.controllerOf(hud).resume();
        assertFalse(Preferences.ShowTripPref);
        assertEquals("2", Preferences.defineAvgPrecision);
        assertEquals(View.INVISIBLE, hud.findViewById(R.id.llTripCounter).getVisibility());
        // An average precision of "2" shows the hundredths digit.
        assertEquals(View.VISIBLE, hud.findViewById(R.id.vAveHundredth).getVisibility());
        // Left alignment puts the speed digits at the left edge.
        AppRule.idle();
        // The idle call above lets a layout pass run, so the positions read here are laid-out
        // ones.
        View digits = hud.findViewById(R.id.llCurrentSpeed);
        assertEquals(0, digits.getLeft());
        assertTrue(digits.getRight() < ((View) digits.getParent()).getWidth());
    }
}
