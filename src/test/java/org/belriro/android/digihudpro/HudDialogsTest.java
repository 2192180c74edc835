/*
 * Tests the HUD's menu dialogs: each test clicks a menu item, takes the latest shown dialog and
 * drives its widgets. It then checks the static Preferences, the default SharedPreferences and
 * what the HUD draws. Helpers idle the main looper after clicks, so posted dialog and redraw work
 * runs before the assertions. Thresholds are entered as three digits in the current unit but
 * stored in m/s, so the conversions are traced with numbers.
 */
package org.belriro.android.digihudpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import org.belriro.android.digihudpro.helpers.Preferences;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dialogs the HUD's menu opens: what their buttons store and what the HUD then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HudDialogsTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * Returns the dialog shown last; if the item opens none, an earlier dialog comes back.
     */
    private static Dialog open(DigiHUDProActivity hud, int item) {
        shadowOf(hud).clickMenuItem(item);
        AppRule.idle();
        return ShadowDialog.getLatestDialog();
    }

    private static SharedPreferences stored(DigiHUDProActivity hud) {
        // These are the app's stored values, read back to show what a button persisted.
        return PreferenceManager.getDefaultSharedPreferences(hud);
    }

    private static void click(View view) {
        view.performClick();
        AppRule.idle();
    }

    @Test
    public void brightnessSliderAppliesAndDoneStoresIt() {
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        Dialog dialog = open(hud, R.id.brightness);
        ((SeekBar) dialog.findViewById(R.id.brightnessSeekbar)).setProgress(40);
        // checkBox1 toggles UseDeviceBrightness: on, then off, then on again below.
        dialog.findViewById(R.id.checkBox1).performClick();
        assertTrue(Preferences.UseDeviceBrightness);
        dialog.findViewById(R.id.checkBox1).performClick();
        assertFalse(Preferences.UseDeviceBrightness);
        assertEquals(0.4f, Preferences.DayBrightness, 0);
        assertEquals(0.4f, hud.getWindow().getAttributes().screenBrightness, 0);
        // The device brightness hands the level back to the system.
        dialog.findViewById(R.id.checkBox1).performClick();
        // BRIGHTNESS_OVERRIDE_NONE is −1, which lets the system brightness apply.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, hud.getWindow().getAttributes().screenBrightness, 0);

        click(dialog.findViewById(R.id.buttonClose));
        assertFalse(dialog.isShowing());
        // getFloat defaults to 0 here, so a missing key fails the check.
        assertEquals(0.4f, stored(hud).getFloat("mDayBrightness", 0), 0);
    }

    @Test
    public void speedOffsetRaisesTheSpeedShownAndMarksTheUnit() {
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        app.fix(51.50, -0.12, 0f);
        app.fix(51.5002, -0.12, 20f);
        // 20 m/s is 44.7 mph.
        assertSame(hud.mFour, DigiHUDProActivityTest.shown(hud, R.id.imageOne));

        Dialog dialog = open(hud, R.id.speedOffset);
        SeekBar offset = dialog.findViewById(R.id.offsetSeekbar);
        // Progress 30 stores +10 %, and Zero below puts the bar at 20 for 0 %; both points fit
        // percent = progress − 20.
        offset.setProgress(30);
        click(dialog.findViewById(R.id.buttonSet));
        assertEquals(10f, Preferences.SpeedOffsetPC, 0);
        assertEquals(10f, stored(hud).getFloat("mSpeedOffsetPC", 0), 0);
        // A non-zero offset swaps the unit image for the marked mph variant.
        assertSame(hud.mMPH_o, DigiHUDProActivityTest.shown(hud, R.id.speedUnit));

        // The same 20 m/s with +10 % is 49.2 mph.
        app.fix(51.5004, -0.12, 20f);
        // 49.2 mph puts 9 in the units digit.
        assertSame(hud.mNine, DigiHUDProActivityTest.shown(hud, R.id.imageOne));

        dialog = open(hud, R.id.speedOffset);
        offset = dialog.findViewById(R.id.offsetSeekbar);
        click(dialog.findViewById(R.id.buttonZero));
        assertEquals(0f, Preferences.SpeedOffsetPC, 0);
        assertEquals(20, offset.getProgress());
        offset.setProgress(5);
        click(dialog.findViewById(R.id.buttonCancel));
        // Cancel drops the move to 5, puts the bar back at 20 and leaves the offset at 0.
        assertEquals(20, offset.getProgress());
        assertEquals(0f, Preferences.SpeedOffsetPC, 0);
    }

    /**
     * The pickers hold the hundreds, tens and units of a value in the current unit.
     */
    private static void setDigits(Dialog dialog, int hundreds, int tens, int units) {
        ((NumberPicker) dialog.findViewById(R.id.numberPicker1)).setValue(hundreds);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker2)).setValue(tens);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker3)).setValue(units);
    }

    private static int digits(Dialog dialog) {
        // The three pickers are rejoined into one number; for example 1, 1 and 2 give 112.
        return ((NumberPicker) dialog.findViewById(R.id.numberPicker1)).getValue() * 100
                + ((NumberPicker) dialog.findViewById(R.id.numberPicker2)).getValue() * 10
                + ((NumberPicker) dialog.findViewById(R.id.numberPicker3)).getValue();
    }

    @Test
    public void litespeedAndSpeedTouchThresholdsRoundTripInTheCurrentUnit() {
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        shadowOf(hud).clickMenuItem(R.id.kph);

        Dialog litespeed = open(hud, R.id.litespeed);
        // The default 31.297 m/s is 112 km/h.
        assertEquals(112, digits(litespeed));
        setDigits(litespeed, 0, 9, 0);
        litespeed.findViewById(R.id.litespeedEnabledButton).performClick();
        click(litespeed.findViewById(R.id.buttonSave));
        assertTrue(Preferences.LitespeedModeEnabled);
        // 90 km/h ÷ 3.6 = 25 m/s.
        assertEquals(25f, Preferences.LitespeedThreshold, 0.001);
        // Reopening the dialog converts 25 m/s back to 90.
        assertEquals(90, digits(open(hud, R.id.litespeed)));

        Dialog speedTouch = open(hud, R.id.speedTouch);
        setDigits(speedTouch, 0, 3, 6);
        speedTouch.findViewById(R.id.speedTouchEnabledButton).performClick();
        click(speedTouch.findViewById(R.id.buttonClose));
        assertTrue(Preferences.SpeedTouchMode);
        // 36 km/h ÷ 3.6 = 10 m/s; this dialog stores the value when Close is pressed.
        assertEquals(10f, Preferences.SpeedTouchThreshold, 0.001);
        assertEquals(10f, stored(hud).getFloat("mSpeedTouchThreshold", 0), 0.001);
        assertEquals(36, digits(open(hud, R.id.speedTouch)));
    }

    @Test
    public void presetColourRetintsTheDigitsAndEditedColourLandsInItsSlot() {
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        Dialog picker = open(hud, R.id.displayColour);
        // The green preset is custom slot 4; choosing it sets both the current and the day filter
        // colour.
        click(picker.findViewById(R.id.buttonGreen));
        assertEquals(Preferences.CustomColour4, Preferences.FilterColour);
        assertEquals(Preferences.CustomColour4, Preferences.FilterDayColour);
        // Digits are tinted with SRC_ATOP, so the colour replaces the bitmap's own colour where
        // the bitmap is opaque.
        assertEquals(new PorterDuffColorFilter(Preferences.CustomColour4, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) hud.findViewById(R.id.imageOne)).getColorFilter());

        picker = open(hud, R.id.displayColour);
        // Long-pressing a preset opens the editor for its slot; here the blue preset edits
        // CustomColour5.
        picker.findViewById(R.id.buttonBlue).performLongClick();
        AppRule.idle();
        AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
        View hue = custom.findViewById(R.id.customcolour_viewHue);
        View satBri = custom.findViewById(R.id.customcolour_viewSatBri);
        touch(hue, 0, hue.getHeight() * 2 / 3f);
        touch(satBri, satBri.getWidth(), 0);
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.idle();

        // Two thirds down the hue bar is hue 120, full saturation and brightness: green.
        assertEquals(Color.GREEN, Preferences.CustomColour5);
        assertEquals(Color.GREEN, Preferences.FilterColour);
        // The edited slot is also persisted under mCustomColour5.
        assertEquals(Color.GREEN, PreferenceManager.getDefaultSharedPreferences(hud).getInt("mCustomColour5", 0));
    }

    /**
     * Sends only a press, with no move or release, and uses the same time for down and event time.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }
}
