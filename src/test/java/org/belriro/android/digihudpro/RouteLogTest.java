/*
 * Tests the route log from start to finish. A long press on the HUD's log button starts logging
 * under a new route id, and the fixes fed through AppRule make the logger write rows into the
 * GPSPointLog table of progpsdata.db. The GPSLog screen then lists, exports, opens and deletes
 * those routes. The helpers below open that database file directly to count or read rows, seed a
 * two-point route through GPSDatabase, and drive one export through its confirm dialog to the
 * share chooser. The logger writes on another thread, so tests poll the table rather than read it
 * at once.
 */
package org.belriro.android.digihudpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.belriro.android.digihudpro.helpers.Preferences;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RouteLogTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * Opens the same file the app writes, found by its name under the application's database
     * folder; flags 0 open it read-write. Every caller closes what it gets.
     */
    private static SQLiteDatabase points() {
        return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("progpsdata.db").getPath(), null, 0);
    }

    /**
     * Reads the first column of the first row as an int, which suits a count(*) query.
     * Try-with-resources closes the cursor and the database even when a caller's assertion fails.
     * A query on a table that does not exist yet throws, and awaitRows relies on that.
     */
    private static int count(String sql) {
        try (SQLiteDatabase db = points(); Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** The logger writes on its own thread. */
    private static void awaitRows(int rows) throws InterruptedException {
        // Makes up to 100 tries 50 ms apart, about five seconds, and then returns without failing.
        // A row that never comes shows up in the caller's later assertions instead.
        for (int i = 0; i < 100; i++) {
            try {
                if (count("SELECT count(*) FROM GPSPointLog") >= rows) {
                    return;
                }
            } catch (RuntimeException notYetCreated) {
                // the database or its table is still being made
            }
            Thread.sleep(50);
        }
    }

    @Test
    public void loggingStoresPointsUnderTheNewRouteWithTheDistanceOfThisRoute() throws Exception {
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        // About 1.1 km driven before logging starts.
        app.fix(51.50, -0.12, 0f);
        // 0.01 degrees of latitude is about 1.11 km (111.2 km a degree), so a logged distance far
        // below that can only come from counting the new route alone.
        app.fix(51.51, -0.12, 20f);

        // performLongClick returns true only when a long-click listener consumed the press, so
        // this also proves the button has one.
        assertTrue(hud.findViewById(R.id.log).performLongClick());
        assertTrue(Preferences.Logging);
        assertEquals(2, Preferences.RouteId);
        // The same route id is already in shared preferences under "mRouteId", so it is stored as
        // soon as logging starts and not only when it stops.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(hud).getInt("mRouteId", 0));

        // A point is written once ten seconds of moving have passed since the last write: 11 m a
        // second from here.
        for (int second = 1; second <= 10; second++) {
            // Each step is 0.0001 degrees north, about 11.1 m, so the ten steps reach the ten
            // seconds of moving that make a row due.
            app.fix(51.51 + second * 0.0001, -0.12, 20f);
        }
        awaitRows(1);
        try (SQLiteDatabase db = points(); Cursor c = db.rawQuery("SELECT routeId, distance FROM GPSPointLog", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(0));
            float distance = c.getFloat(1);
            // The ten steps cover about 111 m (10 × 11.1), so a value under 112 rules out the 1.1
            // km driven before this route, and a value above 0 shows the distance is recorded at
            // all.
            assertTrue("distance " + distance, distance > 0 && distance < 112);
        }

        // A second long press turns logging off again.
        hud.findViewById(R.id.log).performLongClick();
        assertFalse(Preferences.Logging);
    }

    /**
     * Seeds route 7 and opens the log screen. The export checks show what the arguments hold: 10.9
     * is the speed in m/s, 0 and 1737 are the distances in metres, 12 and 13 are the altitudes, 5
     * is written out as is, and the last argument is the profile id that delete-all filters on.
     * The speed unit is set to km/h before the screen starts, because the list and the exports
     * read it.
     */
    private GPSLog logWithOneRoute() throws InterruptedException {
        Preferences.SpeedUnit = R.string.kph;
        GPSDatabase database = new GPSDatabase(RuntimeEnvironment.getApplication());
        database.open();
        database.insertRow(7, 51.5f, -0.125f, 10.9f, 0f, 12f, 90f, 5f, "gps", 1);
        database.insertRow(7, 51.515625f, -0.125f, 10.9f, 1737f, 13f, 90f, 5f, "gps", 1);
        database.close();
        GPSLog log = app.start(GPSLog.class);
        AppRule.awaitList(log);
        return log;
    }

    /**
     * Taps one export link on the first row, confirms its dialog and lets queued work run. It then
     * follows the share chooser to the file its URI names. The result is the MIME type, a newline,
     * then the file's text, so one string carries both for the callers' checks.
     */
    private static String export(GPSLog log, int link) throws Exception {
        AppRule.row(log, 0).findViewById(link).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.idle();
        Intent chooser = shadowOf(log).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("org.belriro.android.digihudpro.fileprovider", uri.getAuthority());
        // Builds the path from the URI's last segment under files/routes, so the export must be
        // written in that folder to be found here.
        File file = new File(new File(log.getFilesDir(), "routes"), uri.getLastPathSegment());
        return share.getType() + "\n" + new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void listShowsTheRouteAndItsExportsHoldItsPoints() throws Exception {
        GPSLog log = logWithOneRoute();
        assertEquals(1, AppRule.list(log).getAdapter().getCount());
        // The list shows the route's distance, 1737 m, in km to two places with no space:
        // "1.74km".
        assertEquals("1.74km", ((TextView) AppRule.row(log, 0).findViewById(R.id.distance)).getText().toString());

        String kml = export(log, R.id.exportKML);
        assertTrue(kml, kml.startsWith("application/vnd.google-earth.kml+xml\n"));
        // KML writes longitude, then latitude, then altitude with two decimals, here for the
        // second point.
        assertTrue(kml, kml.contains("<coordinates>-0.125,51.515625,13.00</coordinates>"));

        String gpx = export(log, R.id.exportGPX);
        assertTrue(gpx, gpx.startsWith("text/xml\n") && gpx.contains("<trkpt lat=\"51.515625\" lon=\"-0.125\">"));
        // 10.9 m/s is 39.24 km/h.
        assertTrue(gpx, gpx.contains("Speed: 39 km/h"));
        // GPX itself keeps the speed in metres per second.
        assertTrue(gpx, gpx.contains("<speed>10.90</speed>"));

        String csv = export(log, R.id.exportCSV);
        assertTrue(csv, csv.startsWith("text/csv\n"));
        assertTrue(csv, csv.contains("\"7\",\"51.515625\",\"-0.125\","));
        // The CSV has the speed in km/h to two places (10.9 × 3.6 = 39.24), the distance in km
        // (1737 m gives 1.74) and the altitude to one place, followed by the 5.
        assertTrue(csv, csv.contains("\"39.24\",\"1.74\",\"13.0\",\"5\""));
    }

    @Test
    public void exportsKeepADecimalPointUnderACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale uses a comma as its decimal separator, so numbers formatted with the
        // default locale would come out as "51,515625" or "10,90". The exports must keep points.
        // The finally block puts the old locale back for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            GPSLog log = logWithOneRoute();
            String kml = export(log, R.id.exportKML);
            assertTrue(kml, kml.contains("<coordinates>-0.125,51.515625,13.00</coordinates>"));
            String gpx = export(log, R.id.exportGPX);
            assertTrue(gpx, gpx.contains("<speed>10.90</speed>"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void earthOpensTheRouteOnlyWhenInstalled() throws Exception {
        GPSLog log = logWithOneRoute();
        // With no com.google.earth package installed, the Earth icon is hidden.
        assertEquals(View.GONE, AppRule.row(log, 0).findViewById(R.id.earthlogo).getVisibility());

        PackageInfo earth = new PackageInfo();
        earth.packageName = "com.google.earth";
        shadowOf(log.getPackageManager()).installPackage(earth);
        View earthLogo = AppRule.row(log, 0).findViewById(R.id.earthlogo);
        assertEquals(View.VISIBLE, earthLogo.getVisibility());
        earthLogo.performClick();
        Intent open = shadowOf(log).getNextStartedActivity();
        // The click starts Earth's own activity by explicit class name with ACTION_VIEW.
        assertEquals("com.google.earth.EarthActivity", open.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
    }

    @Test
    public void deleteOneAndDeleteAllEmptyTheList() throws Exception {
        GPSLog log = logWithOneRoute();
        AppRule.row(log, 0).findViewById(R.id.loggingDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.idle();
        assertEquals(0, AppRule.list(log).getAdapter().getCount());
        // Deleting the route removes its points from the table, not only its row from the list.
        assertEquals(0, count("SELECT count(*) FROM GPSPointLog"));

        GPSDatabase database = new GPSDatabase(log);
        database.open();
        database.insertRow(8, 51.5f, -0.12f, 1f, 0f, 0f, 0f, 5f, "gps", 1);
        // Two routes in different profiles, given as the last argument. Delete-all must remove
        // only the profile-1 rows and leave the profile-2 row.
        database.insertRow(9, 51.5f, -0.12f, 1f, 0f, 0f, 0f, 5f, "gps", 2);
        database.close();
        shadowOf(log).clickMenuItem(R.id.routeLog_DeleteAll);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.idle();
        assertEquals(0, count("SELECT count(*) FROM GPSPointLog WHERE profileId = 1"));
        assertEquals(1, count("SELECT count(*) FROM GPSPointLog WHERE profileId = 2"));
    }
}
