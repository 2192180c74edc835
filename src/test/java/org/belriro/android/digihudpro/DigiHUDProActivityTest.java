/*
 * Tests the main HUD activity, starting it through AppRule so Preferences begin from their initial
 * values and GPS readings arrive one second apart. Digit images are checked by identity against
 * the activity's own bitmap fields. Distances follow from latitude steps of about 111.2 km per
 * degree. The tests cover the trip counter's tap and long-press dialog, the pause button,
 * swipe-driven screen modes, and settings that must survive an exit plus a fresh process start.
 */
package org.belriro.android.digihudpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.belriro.android.digihudpro.helpers.Preferences;
import org.belriro.android.digihudpro.helpers.screen;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DigiHUDProActivityTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * Throws ClassCastException unless the view is an ImageView showing a BitmapDrawable.
     * Returning the Bitmap lets tests compare it with assertSame against the activity's preloaded
     * digit bitmaps.
     */
    static Bitmap shown(DigiHUDProActivity hud, int id) {
        return ((BitmapDrawable) ((ImageView) hud.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void drawsSpeedTripOdometerAndClockFromFixes() {
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        // The unit is set before any reading arrives, so the first speed is already drawn in km/h.
        hud.setSpeedUnit(R.string.kph);

        app.fix(51.50, -0.12, 0f);
        // About 2.2 km further north at 20 m/s, which is 72 km/h.
        app.fix(51.52, -0.12, 20f);

        // 72 km/h puts 7 in the tens digit and 2 in the units digit, and leaves the hundreds place
        // blank rather than showing a leading zero.
        assertSame(hud.mSeven, shown(hud, R.id.imageTen));
        assertSame(hud.mTwo, shown(hud, R.id.imageOne));
        assertSame(hud.mBlank, shown(hud, R.id.imageHundred));
        // 0.02 degrees of latitude × 111.2 km is about 2224 m, checked to within 5 m.
        assertEquals(2224, Preferences.TripDistance, 5);
        assertEquals(Preferences.TripDistance, Preferences.OdometerReading, 0.01);
        // 2.2 km puts 2 in the trip's units digit, and the 72 km/h top speed puts 2 in its units
        // digit.
        assertSame(hud.mTwo, shown(hud, R.id.tOne));
        assertSame(hud.mTwo, shown(hud, R.id.vMaxOne));

        // The clock update is called directly instead of waiting for its timer, and idle runs
        // whatever it posted.
        hud.updateDigitalClock();
        AppRule.idle();
        assertNotNull(((ImageView) hud.findViewById(R.id.clockImageView)).getDrawable());
    }

    @Test
    public void aLastKnownFixFromBeforeTheStartAddsNoDistance() {
        // An hour old and 55 km south of where the drive goes on.
        Location lastKnown = new Location(LocationManager.GPS_PROVIDER);
        lastKnown.setLatitude(51.0);
        lastKnown.setLongitude(-0.12);
        lastKnown.setTime(System.currentTimeMillis() - 3600000);
        lastKnown.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // This location is simulated before the HUD starts, so it is already known to the location
        // manager when the HUD asks for locations.
        shadowOf(AppRule.locationManager()).simulateLocation(lastKnown);
        app.start(DigiHUDProActivity.class);

        app.fix(51.50, -0.12, 20f);
        // The first live reading adds nothing, although it lies about 55.6 km from the old one.
        assertEquals(0, Preferences.TripDistance, 0);
        assertEquals(0, Preferences.OdometerReading, 0);
        app.fix(51.51, -0.12, 20f);
        // 0.01 degrees of latitude is about 1112 m, and only the gap between the two live readings
        // counts.
        assertEquals(1112, Preferences.TripDistance, 5);
    }

    @Test
    public void tripCounterTapCyclesTripsAndLongPressAsksThenResets() {
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        app.fix(51.50, -0.12, 0f);
        app.fix(51.51, -0.12, 20f);
        float trip = Preferences.TripDistance;
        assertTrue(trip > 1000);

        View tripCounter = hud.findViewById(R.id.llTripCounter);
        tripCounter.performClick();
        // One tap moves from trip 1 to trip 2 and swaps the label bitmap.
        assertEquals(2, Preferences.TripID);
        assertSame(hud.mTRIP2, shown(hud, R.id.tTrip));

        tripCounter.performLongClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRule.idle();
        // The negative answer keeps trip 2, which counted the same move as trip 1.
        assertEquals(trip, Preferences.TripDistance2, 0.01);

        tripCounter.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.idle();
        // The positive answer resets only the trip being shown; trip 1 keeps its distance.
        assertEquals(0, Preferences.TripDistance2, 0);
        assertEquals(trip, Preferences.TripDistance, 0.01);
    }

    @Test
    public void pauseButtonStopsCountingAndResumes() {
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        app.fix(51.50, -0.12, 0f);
        // The first click pauses; the second click below resumes.
        hud.findViewById(R.id.resetbutton).performClick();
        assertTrue(Preferences.Paused);

        app.fix(51.51, -0.12, 20f);
        // The 1112 m move made while paused adds no trip distance.
        assertEquals(0, Preferences.TripDistance, 0);

        hud.findViewById(R.id.resetbutton).performClick();
        app.fix(51.52, -0.12, 20f);
        assertTrue(!Preferences.Paused && Preferences.TripDistance > 1000);
    }

    private static void swipe(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // Down and up events share y = 40 and are 100 ms apart with no moves between them; the
        // sign of toX − fromX sets the direction.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 40, 0));
    }

    @Test
    public void swipesMoveBetweenFullAndLiteAndMapFallsBackWithoutPlayServices() {
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        assertNotNull(hud.findViewById(R.id.llTopRow));

        // A right-to-left swipe from FULL leads to LITE, whose layout has no top row.
        swipe(hud.findViewById(R.id.llCurrentSpeed), 300, 20);
        assertEquals(screen.LITE, Preferences.ScreenMode);
        assertNull(hud.findViewById(R.id.llTopRow));

        swipe(hud.findViewById(R.id.llCurrentSpeed), 20, 300);
        assertEquals(screen.FULL, Preferences.ScreenMode);
        assertNotNull(hud.findViewById(R.id.llTopRow));

        // Without Play services a swipe from FULL goes to LITE, and a stored MAP mode shows the
        // plain layout.
        swipe(hud.findViewById(R.id.llCurrentSpeed), 20, 300);
        assertEquals(screen.LITE, Preferences.ScreenMode);
        Preferences.ScreenMode = screen.MAP;
        // The stored MAP mode takes effect on resume; without Play services the plain layout is
        // shown and the rg_views group is absent.
        app.controllerOf(hud).pause().resume();
        assertNotNull(hud.findViewById(R.id.llTopRow));
        assertNull(hud.findViewById(R.id.rg_views));
    }

    @Test
    public void unitDistanceSettingsAndNightModeSurviveExitAndANewStart() throws Exception {
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        shadowOf(hud).clickMenuItem(R.id.kph);
        shadowOf(hud).clickMenuItem(R.id.night);
        app.fix(51.50, -0.12, 0f);
        app.fix(51.52, -0.12, 20f);
        // The HUD is paused while the settings screen is in front, as on a device.
        app.controllerOf(hud).pause();
        ((CheckBoxPreference) app.start(SetPreferences.class).findPreference("showTripPref")).setChecked(false);
        app.controllerOf(hud).resume();

        shadowOf(hud).clickMenuItem(R.id.exit);
        // The positive button confirms the exit dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.idle();
        assertTrue(hud.isFinishing());
        // The teardown is done here by hand; after() later handles this controller again and
        // ignores any RuntimeException from it.
        app.controllerOf(hud).pause().stop().destroy();

        // Only the static Preferences are reset here, so the start below must load the unit, night
        // mode, odometer and trip visibility from storage.
        AppRule.newStart();
        hud = app.start(DigiHUDProActivity.class);
        assertEquals(R.string.kph, Preferences.SpeedUnit);
        assertSame(hud.mKMH, shown(hud, R.id.speedUnit));
        // The odometer keeps the roughly 2224 m driven before the exit.
        assertEquals(2224, Preferences.OdometerReading, 5);
        assertEquals("night", Preferences.DayNightAuto);
        assertEquals(View.INVISIBLE, hud.findViewById(R.id.llTripCounter).getVisibility());
    }
}
