/*
 * Checks the power-plug behaviour. With startPowerConnectedPref set, leaving the HUD or closing
 * the floating window starts a foreground service that waits for power, and a power-connected
 * broadcast relaunches the matching screen. With stopPowerDisconnectedPref set, unplugging
 * finishes the HUD. Settings are written straight into the default shared preferences. Services
 * the app requests are built and started by hand from the recorded intent, and broadcasts go
 * through the application and are idled so their receivers have run.
 */
package org.belriro.android.digihudpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.belriro.android.digihudpro.services.ForegroundPowerOnService;
import org.belriro.android.digihudpro.services.ForegroundWindowPowerOnService;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PowerTest {

    @Rule
    public AppRule app = new AppRule();


    /**
     * commit writes synchronously, so the value is stored before the next step reads it.
     */
    private static void setting(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
    }

    /**
     * Pops the next activity start recorded on the application's shadow and returns its class
     * name. It throws a NullPointerException if no activity was started.
     */
    private static String nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    /** Runs the service that the app asked for, as the system would. */
    private static <T extends android.app.Service> ServiceController<T> runRequested(Class<T> service) {
        // Fails if the next requested service is not the expected class. The same intent is then
        // given to the built service with start id 1, so onStartCommand sees the request's action
        // and extras.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(service.getName(), request.getComponent().getClassName());
        return Robolectric.buildService(service, request).create().startCommand(0, 1);
    }

    private static void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        AppRule.idle();
    }

    @Test
    public void leavingTheHudWaitsForPowerAndPowerStartsTheHudAgain() {
        setting("startPowerConnectedPref", true);
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        // Tearing down the HUD with the setting on is what requests the wait-for-power service.
        app.controllerOf(hud).pause().stop().destroy();
        ServiceController<ForegroundPowerOnService> service = runRequested(ForegroundPowerOnService.class);
        // The service must be running in the foreground with a notification carrying the power-on
        // service title.
        Notification waiting = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(waiting);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notifications_PowerOnServiceTitle), shadowOf(waiting).getContentTitle().toString());

        broadcast(Intent.ACTION_POWER_CONNECTED);
        assertEquals(PowerUP.class.getName(), nextStartedActivity());
        PowerUP powerUp = app.start(PowerUP.class);
        // PowerUP only hands off control: it has finished as soon as it starts, and it has already
        // started the HUD.
        assertTrue(powerUp.isFinishing());
        assertEquals(DigiHUDProActivity.class.getName(), shadowOf(powerUp).getNextStartedActivity().getComponent().getClassName());

        // The notification's Close action.
        service.withIntent(new Intent(RuntimeEnvironment.getApplication(), ForegroundPowerOnService.class).setAction("Stop")).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void closingTheWindowWaitsForPowerAndPowerShowsTheWindowAgain() {
        setting("startPowerConnectedPref", true);
        // The overlay permission is granted so the floating window service can run. Destroying it
        // stands in for closing the window, and it must then request the window variant of the
        // power service.
        ShadowSettings.setCanDrawOverlays(true);
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), FloatingWindow.class));
        runRequested(FloatingWindow.class).destroy();
        runRequested(ForegroundWindowPowerOnService.class);

        broadcast(Intent.ACTION_POWER_CONNECTED);
        assertEquals(FloatingWindowLauncherActivity.class.getName(), nextStartedActivity());
    }

    @Test
    public void unpluggingClosesTheHudOnlyWhenSet() {
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        broadcast(Intent.ACTION_POWER_DISCONNECTED);
        // With the setting off, unplugging leaves the HUD running.
        assertFalse(hud.isFinishing());

        // Set in the settings screen, which pauses the HUD; the HUD reads it when it resumes.
        app.controllerOf(hud).pause();
        setting("stopPowerDisconnectedPref", true);
        app.controllerOf(hud).resume();
        broadcast(Intent.ACTION_POWER_DISCONNECTED);
        assertTrue(hud.isFinishing());
    }
}
