/*
 * Boots whichever activity the manifest names as launcher, replays optional GPS readings and taps
 * taken from system properties, then renders the window into a PNG. Permission and GPS are set up
 * directly here rather than through AppRule, so the Preferences statics are not reset. Native
 * graphics mode makes the final draw produce real pixels.
 */
package org.belriro.android.digihudpro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would: the manifest's launcher activity, with location permission
 * granted, GPS fixes replayed from the CSV file named by -Dfixes (lat,lon,speed m/s,bearing,altitude
 * per line), one a second, then the taps named by -Dtaps, and a screenshot of the screen saved to
 * target/screenshot.png.
 * Run: mvn test -Dtest=AppStart -Dfixes=path/to/fixes.csv [-Dtaps=llCompassLayout]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The launch intent comes from the manifest; the class is loaded by name, and asSubclass
        // throws ClassCastException if it is not an Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The launch intent itself is passed on, so the activity receives the same action and
        // categories a launcher would give it.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        String fixes = System.getProperty("fixes");
        if (fixes != null) {
            // Times start at the wall clock, and each line adds 1000 ms before it is used,
            // matching the one-second looper step below.
            long fixTime = System.currentTimeMillis();
            for (String line : Files.readAllLines(Paths.get(fixes))) {
                // Blank lines are skipped; a line with fewer than five comma-separated fields
                // throws ArrayIndexOutOfBoundsException, and extra fields are ignored.
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] value = line.split(",");
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(value[0].trim()));
                fix.setLongitude(Double.parseDouble(value[1].trim()));
                fix.setSpeed(Float.parseFloat(value[2].trim()));
                fix.setBearing(Float.parseFloat(value[3].trim()));
                fix.setAltitude(Double.parseDouble(value[4].trim()));
                fix.setAccuracy(5);
                fix.setTime(fixTime += 1000);
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(locationManager).simulateLocation(fix);
                // Moving the looper on by one second delivers this reading before the next one is
                // simulated.
                shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
        }
        // Taps on views named by -Dtaps (view id names, comma-separated), e.g. the compass, which
        // switches the HUD to its odometer.
        for (String name : System.getProperty("taps", "").split(",")) {
            if (!name.trim().isEmpty()) {
                // The id is looked up by name at run time; getIdentifier returns 0 when the name
                // is unknown.
                activity.findViewById(activity.getResources().getIdentifier(name.trim(), "id", app.getPackageName())).performClick();
            }
        }
        // Runs what the taps posted before the screen is drawn.
        shadowOf(activity.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the PNG matches the simulated
        // screen.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative and resolves against the working directory, which under Maven is
        // the module root.
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + launcher.getSimpleName() + "; screenshot: " + out.getAbsolutePath());
    }
}
