/*
 * Tests StatsActivity: values that follow location fixes, satellite status from GNSS updates,
 * moving time shared with the HUD, and the edit mode for the odometer and trip, covering save,
 * cancel and an unreadable value. The Preferences static fields are shared state that the screens
 * and Restore read and write, so each test sets the unit fields before the screen starts.
 */
package org.belriro.android.digihudpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.GnssStatus;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Locale;

import org.belriro.android.digihudpro.helpers.Preferences;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

    @Rule
    public AppRule app = new AppRule();

    private StatsActivity statsInKph() {
        Preferences.SpeedUnit = R.string.kph;
        // A factor of 1000 turns metres into km for display; the stored values stay in metres, as
        // the 1234500 below shows.
        Preferences.DistanceConversionFactor = 1000;
        return app.start(StatsActivity.class);
    }

    private static String text(StatsActivity stats, int id) {
        return ((TextView) stats.findViewById(id)).getText().toString();
    }

    /**
     * Makes one GPS satellite per signal, with svids from 1 up, elevation 45, azimuth 90 and each
     * one used in the fix. The float is its C/N0 in dB-Hz.
     */
    private static GnssStatus satellitesInFix(float... signals) {
        GnssStatus.Builder status = new GnssStatus.Builder();
        for (int i = 0; i < signals.length; i++) {
            status.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, signals[i], 45, 90, true, true, true, false, 0, false, 0);
        }
        return status.build();
    }

    @Test
    public void valuesAndSatelliteStatusFollowTheFixes() {
        StatsActivity stats = statsInKph();
        assertEquals("0.00 km/h", text(stats, R.id.speedValue));

        app.fix(51.50, -0.12, 0f);
        app.fix(51.51, -0.12, 20f);
        // The 20 passed with the fix shows as 20 × 3.6 = 72 km/h.
        assertEquals("72.00 km/h", text(stats, R.id.speedValue));
        // 0.01 degrees of latitude is about 1.11 km, added to both the trip and the odometer.
        assertEquals("1.11 km", text(stats, R.id.tripValue));
        assertEquals("1.11 km", text(stats, R.id.odometerValue));
        assertEquals("72.00 km/h", text(stats, R.id.vmaxValue));

        shadowOf(AppRule.locationManager()).simulateGnssStatus(satellitesInFix(30, 35, 40));
        AppRule.idle();
        assertEquals(View.VISIBLE, stats.findViewById(R.id.satData).getVisibility());
        // Three satellites at 30, 35 and 40 dB-Hz average 35.
        assertTrue(text(stats, R.id.satData), text(stats, R.id.satData).startsWith("Satellites in use: 3, signal 35 dB-Hz"));
        // A signal of this level gives a pure green tint.
        assertEquals(new PorterDuffColorFilter(Color.rgb(0, 255, 0), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) stats.findViewById(R.id.satImage)).getColorFilter());
    }

    @Test
    public void overTheHudOnlyItsOwnClockCountsMovingTime() throws Exception {
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        app.fix(51.50, -0.12, 0f);
        Field clock = DigiHUDProActivity.class.getDeclaredField("mClockThread");
        clock.setAccessible(true);
        // mClockThread is static, so it is read with a null target. Pausing the HUD ends this
        // thread, and join waits up to 2 s so that only the stats screen counts the fixes below.
        Thread hudClock = (Thread) clock.get(null);
        app.controllerOf(hud).pause();
        hudClock.join(2000);

        app.start(StatsActivity.class);
        app.fix(51.5002, -0.12, 20f);
        // The first fix on the stats screen is the baseline for the two differences checked below.
        float movingMillis = Preferences.RunningMillis;
        float distance = Preferences.RunningDistance;
        app.fix(51.5004, -0.12, 20f);
        app.fix(51.5006, -0.12, 20f);
        // Two fixes 22.2 m and a second apart: 44.5 m in 2 s of moving time.
        assertEquals(2000, Preferences.RunningMillis - movingMillis, 0);
        // Each step of 0.0002 degrees is about 22.2 m.
        assertEquals(44.5, Preferences.RunningDistance - distance, 0.1);
    }

    @Test
    public void editedOdometerAndTripAreSavedAndCancelKeepsThem() {
        StatsActivity stats = statsInKph();
        shadowOf(stats).clickMenuItem(R.id.stats_Edit);
        EditText odometer = stats.findViewById(R.id.odometerEdit);
        assertEquals(View.VISIBLE, odometer.getVisibility());
        odometer.setText("1234.5");
        ((EditText) stats.findViewById(R.id.trip1Edit)).setText("12.3");
        shadowOf(stats).clickMenuItem(R.id.statsEditing_Save);

        assertEquals(View.GONE, odometer.getVisibility());
        assertEquals("1234.50 km", text(stats, R.id.odometerValue));
        assertEquals("12.30 km", text(stats, R.id.tripValue));
        // Stored in metres: 1234.5 × 1000.
        assertEquals(1234500, Preferences.OdometerReading, 0.01);
        // The odometer is kept as the raw bits of a double in a long preference, so it has to be
        // turned back with longBitsToDouble.
        assertEquals(1234500, Double.longBitsToDouble(PreferenceManager.getDefaultSharedPreferences(stats).getLong("mOdometerReading", 0)), 0.01);

        // A new start of the app reads them back.
        Preferences.OdometerReading = 0;
        Preferences.TripDistance = 0;
        // Restore reads the saved values back from shared preferences.
        Preferences.Restore(stats);
        assertEquals(1234500, Preferences.OdometerReading, 0.01);
        // 12.3 km is stored as 12300 m.
        assertEquals(12300, Preferences.TripDistance, 0.01);

        shadowOf(stats).clickMenuItem(R.id.stats_Edit);
        odometer.setText("1");
        // Cancel throws away the typed "1" and keeps the saved reading.
        shadowOf(stats).clickMenuItem(R.id.statsEditing_Cancel);
        assertEquals("1234.50 km", text(stats, R.id.odometerValue));
        assertEquals(1234500, Preferences.OdometerReading, 0.01);
    }

    @Test
    public void untouchedValuesSaveUnderACommaLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            StatsActivity stats = statsInKph();
            shadowOf(stats).clickMenuItem(R.id.stats_Edit);
            // The fields still hold what the screen wrote into them. Under the German comma locale
            // they must parse back, and the edit closing shows that they did.
            shadowOf(stats).clickMenuItem(R.id.statsEditing_Save);
            assertEquals(View.GONE, stats.findViewById(R.id.odometerEdit).getVisibility());
            assertEquals(View.VISIBLE, stats.findViewById(R.id.odometerValue).getVisibility());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void anUnreadableValueKeepsTheEditOpenAndLeavingTheScreenEndsIt() {
        StatsActivity stats = statsInKph();
        // A PopupMenu gives a real Menu to pass to the activity's menu callbacks, so the
        // visibility of its items can be read.
        Menu menu = new PopupMenu(stats, null).getMenu();
        stats.onCreateOptionsMenu(menu);
        shadowOf(stats).clickMenuItem(R.id.stats_Edit);
        EditText odometer = stats.findViewById(R.id.odometerEdit);
        // An empty field cannot be parsed, so Save leaves the edit open and its Save item still
        // visible.
        odometer.setText("");
        shadowOf(stats).clickMenuItem(R.id.statsEditing_Save);
        stats.onPrepareOptionsMenu(menu);
        assertEquals(View.VISIBLE, odometer.getVisibility());
        assertTrue(menu.findItem(R.id.statsEditing_Save).isVisible());

        // Pausing and resuming the screen ends edit mode and brings back the Edit item.
        app.controllerOf(stats).pause().resume();
        stats.onPrepareOptionsMenu(menu);
        assertEquals(View.GONE, odometer.getVisibility());
        assertEquals(View.VISIBLE, stats.findViewById(R.id.odometerValue).getVisibility());
        assertTrue(menu.findItem(R.id.stats_Edit).isVisible());
    }
}
