/*
 * Drives the HUD activity's options and context menus and checks what each item does: which screen
 * it starts, how the exit confirmation behaves, and how the mode, rotation, unit, font and
 * day/night items change static Preferences fields, the window and the shown unit view. Each test
 * starts the HUD through the AppRule field, clicks items through the activity's shadow, then reads
 * the state back. Some tests set Preferences fields before starting the HUD so the values are in
 * place when the items under test run.
 */
package org.belriro.android.digihudpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.Menu;
import android.widget.PopupMenu;

import java.text.SimpleDateFormat;

import org.belriro.android.digihudpro.helpers.Preferences;
import org.belriro.android.digihudpro.helpers.misc;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The HUD's options menu and its context menus.
 */
@RunWith(RobolectricTestRunner.class)
public class HudMenuTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * Clicks one options item and returns the class of the activity it started, read from the
     * shadow's next started intent. Each call pops that intent, so a click that starts nothing
     * leaves null here and the chained calls throw a NullPointerException.
     */
    private static Class<?> opened(DigiHUDProActivity hud, int item) throws ClassNotFoundException {
        shadowOf(hud).clickMenuItem(item);
        return Class.forName(shadowOf(hud).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void itemsOpenTheirScreensAndExitEndsTheHud() throws Exception {
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        assertEquals(SpeedWarnings.class, opened(hud, R.id.warningSpeed));
        assertEquals(SetPreferences.class, opened(hud, R.id.Settings));
        assertEquals(StatsActivity.class, opened(hud, R.id.stats));
        assertEquals(Help.class, opened(hud, R.id.help));
        assertEquals(GPSLog.class, opened(hud, R.id.logMenu));

        // With confirmations on, exit first shows a dialog with the exit text. The negative button
        // leaves the HUD running, and the positive button finishes it.
        shadowOf(hud).clickMenuItem(R.id.exit);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(hud.getString(R.string.exitText), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(hud.isFinishing());
        shadowOf(hud).clickMenuItem(R.id.exit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled before the check, so the finish does not have to happen inside the click itself.
        AppRule.idle();
        assertTrue(hud.isFinishing());

        // Without confirmations it ends at once.
        DigiHUDProActivity quick = app.start(DigiHUDProActivity.class);
        // Cleared after this second HUD has started, which shows that the exit click itself reads
        // the flag.
        Preferences.ShowConfirmationPref = false;
        shadowOf(quick).clickMenuItem(R.id.exit);
        assertTrue(quick.isFinishing());
    }

    @Test
    public void hudModeRotationAndUnitItemsChangeTheHud() {
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        // A PopupMenu with no anchor only supplies an empty Menu for onCreateOptionsMenu to fill,
        // so item titles can be read back later.
        Menu menu = new PopupMenu(hud, null).getMenu();
        hud.onCreateOptionsMenu(menu);

        shadowOf(hud).clickMenuItem(R.id.HUDMode);
        // The title is checked after onPrepareOptionsMenu has run. Once HUD mode is on, the item
        // offers the normal-view label.
        hud.onPrepareOptionsMenu(menu);
        assertTrue(Preferences.HUDMode);
        assertEquals(hud.getString(R.string.screenViewNormal), menu.findItem(R.id.HUDMode).getTitle());

        // Rotation toggles. The first click locks to some fixed orientation (any value but
        // unspecified), and the second click releases it.
        shadowOf(hud).clickMenuItem(R.id.Rotation);
        assertTrue(Preferences.RotationLocked);
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, hud.getRequestedOrientation());
        shadowOf(hud).clickMenuItem(R.id.Rotation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, hud.getRequestedOrientation());

        // For knots the unit is stored as its string resource id, and the distance factor becomes
        // 1852, the metres in a nautical mile. The unit view shows the activity's mKTS view, and
        // the delta of 0 demands an exact match.
        shadowOf(hud).clickMenuItem(R.id.kts);
        assertEquals(R.string.kts, Preferences.SpeedUnit);
        assertEquals(1852, Preferences.DistanceConversionFactor, 0);
        assertSame(hud.mKTS, DigiHUDProActivityTest.shown(hud, R.id.speedUnit));
        shadowOf(hud).clickMenuItem(R.id.kph);
        assertSame(hud.mKMH, DigiHUDProActivityTest.shown(hud, R.id.speedUnit));
        // The unit choice is also persisted under mSpeedUnit in the default shared preferences
        // file, again as the resource id.
        assertEquals(R.string.kph, RuntimeEnvironment.getApplication()
                .getSharedPreferences("org.belriro.android.digihudpro_preferences", 0).getInt("mSpeedUnit", 0));
    }

    @Test
    public void contextMenusSetTheUnitAndTheFont() {
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        // Context items go straight to onContextItemSelected as a RoboMenuItem carrying only the
        // id. Handling mph returns true.
        assertTrue(hud.onContextItemSelected(new RoboMenuItem(R.id.mph)));
        assertSame(hud.mMPH, DigiHUDProActivityTest.shown(hud, R.id.speedUnit));

        // Only the FontIndicator value each font item leaves behind is asserted, compared exactly
        // with the test's strings.
        hud.onContextItemSelected(new RoboMenuItem(R.id.font_classic));
        assertEquals("", Preferences.FontIndicator);
        hud.onContextItemSelected(new RoboMenuItem(R.id.font_bttf));
        assertEquals("a_", Preferences.FontIndicator);
    }

    @Test
    public void dayNightAndAutoPickColoursAndBrightness() {
        // Day and night get distinct colours and brightnesses, so a single reading shows which
        // mode was applied.
        Preferences.FilterDayColour = 0xFF00FF00;
        Preferences.FilterNightColour = 0xFFFF0000;
        Preferences.DayBrightness = 0.9f;
        Preferences.NightBrightness = 0.2f;
        // Greenwich: far from the poles, so the sun rises and sets today.
        Preferences.LastLocationLat = 51.48f;
        Preferences.LastLocationLong = 0f;
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);

        // Night and day each copy the matching colour into FilterColour and set the window's
        // screenBrightness to the matching level.
        shadowOf(hud).clickMenuItem(R.id.night);
        assertEquals(0xFFFF0000, Preferences.FilterColour);
        assertEquals(0.2f, hud.getWindow().getAttributes().screenBrightness, 0);
        shadowOf(hud).clickMenuItem(R.id.day);
        assertEquals(0xFF00FF00, Preferences.FilterColour);
        assertEquals(0.9f, hud.getWindow().getAttributes().screenBrightness, 0);

        shadowOf(hud).clickMenuItem(R.id.auto);
        // Auto chooses by comparing the current time with today's sunrise and sunset, so the test
        // makes the same choice. For example, at noon it expects the green colour and 0.9.
        long now = System.currentTimeMillis();
        boolean day = misc.SunriseTime() < now && now < misc.SunsetTime();
        assertEquals(day ? 0xFF00FF00 : 0xFFFF0000, Preferences.FilterColour);
        assertEquals(day ? 0.9f : 0.2f, hud.getWindow().getAttributes().screenBrightness, 0);
        SimpleDateFormat hours = new SimpleDateFormat("HH:mm");
        // Auto also shows both times in a toast, formatted as HH:mm in the default zone.
        assertEquals("Sunrise: " + hours.format(misc.SunriseTime()) + ", Sunset: " + hours.format(misc.SunsetTime()),
                ShadowToast.getTextOfLatestToast());
        // A sunrise of zero would count every current time as after sunrise, so this asserts that
        // a real time was set.
        assertFalse(misc.SunriseTime() == 0);
    }
}
