/*
 * Resets process-wide static state for Robolectric tests and offers helpers to start activities,
 * replay GPS locations and run the main looper. When the class loads, it takes one snapshot of the
 * mutable Preferences statics; before() restores that snapshot through newStart and clears the
 * FileProvider root cache. Every activity built through controller() is recorded, so controllerOf
 * can find it and after() can tear it down. Each call to the fix method moves its wall-clock stamp
 * and the main looper clock forward by one second together, so speed and distance code sees a
 * steady cadence.
 */
package org.belriro.android.digihudpro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.core.content.FileProvider;

import org.belriro.android.digihudpro.helpers.Permission;
import org.belriro.android.digihudpro.helpers.Preferences;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Puts the app's process-wide state back to a fresh start before each test, grants location and
 * turns GPS on, starts screens and replays GPS fixes; started screens are destroyed after the test.
 */
public class AppRule extends ExternalResource {

    /**
     * Maps each static, non-final Preferences field to the value it held when this class loaded,
     * keyed by the reflective Field.
     */
    private static final Map<Field, Object> PREFERENCE_DEFAULTS = new HashMap<>();

    static {
        try {
            for (Field field : Preferences.class.getDeclaredFields()) {
                // Final fields are skipped because Field.set cannot reset them, and instance
                // fields because there is no object to read them from.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    PREFERENCE_DEFAULTS.put(field, field.get(null));
                }
            }
        } catch (IllegalAccessException e) {
            // A static initializer cannot throw a checked exception, so an access failure surfaces
            // as an AssertionError when the class loads.
            throw new AssertionError(e);
        }
    }

    /**
     * Holds every controller built by this rule, in build order; after() walks it and controllerOf
     * searches it.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /** Fixes carry the wall clock, as a GPS receiver's do. */
    private long fixTime = System.currentTimeMillis();

    @Override
    protected void before() throws Throwable {
        // Statics are reset before anything reads them, including activity code the test starts
        // later.
        newStart();
        DigiHUDProActivity.instance = null;
        Permission.WRITE_EXTERNAL_STORAGE_GRANTED = false;
        // FileProvider keeps each authority's root from the first use; every test has its own
        // files folder.
        Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        ((Map<?, ?>) fileProviderRoots.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // GPS is switched on here; a test that needs it off turns it off again after this runs.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Override
    protected void after() {
        for (ActivityController<?> controller : controllers) {
            try {
                // Steps run in the order Android uses when leaving a screen; a RuntimeException
                // from a controller the test already finished or destroyed is ignored.
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished or destroyed by the test itself
            }
        }
        // Runs main-looper work posted by the teardown before the test ends.
        idle();
    }

    /**
     * A new start of the app's process: the static Preferences fields go back to their initial
     * values; stored preferences and databases stay.
     */
    public static void newStart() throws IllegalAccessException {
        for (Map.Entry<Field, Object> entry : PREFERENCE_DEFAULTS.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
        // First-run notices are tested on their own; other tests start past them.
        Preferences.HasAcceptedDisclaimer = true;
        // The largest int, so no version code can be greater than it.
        Preferences.LastRunVersionCode = Integer.MAX_VALUE;
    }

    public <T extends Activity> ActivityController<T> controller(Class<T> activityClass) {
        return controller(activityClass, null);
    }

    public <T extends Activity> ActivityController<T> controller(Class<T> activityClass, Intent intent) {
        // This only builds the activity; no lifecycle step runs until the caller drives the
        // controller, for example with setup().
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        controllers.add(controller);
        return controller;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> controllerOf(T activity) {
        for (ActivityController<?> controller : controllers) {
            // The match is by identity, so the instance must be the very object one of this rule's
            // controllers built.
            if (controller.get() == activity) {
                return (ActivityController<T>) controller;
            }
        }
        throw new IllegalArgumentException("not started here: " + activity);
    }

    public <T extends Activity> T start(Class<T> activityClass) {
        // setup() drives create, start, postCreate, resume and visible; idle() then runs what
        // those callbacks posted.
        T activity = controller(activityClass).setup().get();
        idle();
        return activity;
    }

    public static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Replays one GPS fix, a second after the previous one.
     */
    public void fix(double latitude, double longitude, float speedMps) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speedMps);
        location.setBearing(90);
        location.setAltitude(120);
        location.setAccuracy(5);
        // This is a pre-increment, so the first call stamps the rule's creation time plus 1000 ms,
        // the second plus 2000 ms, and so on.
        location.setTime(fixTime += 1000);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        // Moving the looper on by one second delivers the location and runs delayed work due in
        // that second, so assertions right after a call see its effects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Waits for a screen that fills its list on a background thread.
     */
    public static ListView awaitList(Activity activity) throws InterruptedException {
        ListView list = activity.findViewById(android.R.id.list);
        // The loop tries up to 100 times with 20 ms sleeps, about two seconds, idling each time to
        // run what the background thread posted. If the adapter is still null afterwards, the list
        // is returned anyway.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        return list;
    }

    public static ListView list(Activity activity) {
        return activity.findViewById(android.R.id.list);
    }

    /** Binds the list's row at that position, as the list view would. */
    public static View row(Activity activity, int position) {
        // No recycled view is offered, so the adapter gets a null convertView.
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    public static void idle() {
        // Runs all main-looper work that is due now, without moving the clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
