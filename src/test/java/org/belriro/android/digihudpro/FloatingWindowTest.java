/*
 * Tests the floating speed window: a launcher activity asks for overlay permission and requests
 * the FloatingWindow service. Robolectric only records that request, so the tests run the service
 * themselves. windows() picks the service's views out of the window manager, and
 * showRequestedWindow takes the recorded request and starts the service. Further tests cover the
 * home-screen shortcut, the HUD's window-mode item, the shown speed and timer shutdown, the
 * transparency dialog, and the alert raised when GPS is off.
 */
package org.belriro.android.digihudpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.belriro.android.digihudpro.dialog.FloatingWindowAlertDialogActivity;
import org.belriro.android.digihudpro.helpers.Preferences;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {

    @Rule
    public AppRule app = new AppRule();


    /** The floating windows among the windows on screen. */
    private static List<View> windows() {
        // Robolectric's window manager shadow lists every view added as a window, including
        // activity and dialog windows.
        ShadowWindowManagerImpl windowManager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        List<View> windows = new ArrayList<>();
        for (View view : windowManager.getViews()) {
            // Only views containing R.id.body count as floating windows; other windows are left
            // out.
            if (view.findViewById(R.id.body) != null) {
                windows.add(view);
            }
        }
        return windows;
    }

    /** Runs the window service that the app asked for, as the system would. */
    private static ServiceController<FloatingWindow> showRequestedWindow() {
        // getNextStartedService removes the intent from the recorded queue, so each call reads the
        // next request.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatingWindow.class.getName(), request.getComponent().getClassName());
        // create is followed by startCommand with flags 0 and start id 1, as for a first start.
        ServiceController<FloatingWindow> window = Robolectric.buildService(FloatingWindow.class, request).create().startCommand(0, 1);
        AppRule.idle();
        return window;
    }

    @Test
    public void launcherShowsTheWindowOnceOverlaysAreAllowed() {
        // Overlays are denied first, so the launcher has to ask for the permission.
        ShadowSettings.setCanDrawOverlays(false);
        FloatingWindowLauncherActivity launcher = app.start(FloatingWindowLauncherActivity.class);
        // The launcher opens the settings screen for a result and stays open waiting for it.
        Intent settings = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertFalse(launcher.isFinishing());

        ShadowSettings.setCanDrawOverlays(true);
        // The result arrives after overlays were allowed, so the launcher requests the service and
        // finishes.
        shadowOf(launcher).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(launcher.isFinishing());
        showRequestedWindow();
        assertEquals(1, windows().size());
    }

    @Test
    public void shortcutOpensTheLauncher() {
        FloatingWindowShortcut shortcut = app.start(FloatingWindowShortcut.class);
        // The shortcut answers RESULT_OK and returns the launcher intent inside
        // EXTRA_SHORTCUT_INTENT.
        assertEquals(Activity.RESULT_OK, shadowOf(shortcut).getResultCode());
        Intent opens = shadowOf(shortcut).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(FloatingWindowLauncherActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void hudWindowModeItemReplacesTheHudWithTheWindow() {
        ShadowSettings.setCanDrawOverlays(true);
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        shadowOf(hud).clickMenuItem(R.id.WindowMode);
        // The HUD finishes and leaves a service request behind for the window.
        assertTrue(hud.isFinishing());
        showRequestedWindow();
        assertEquals(1, windows().size());
    }

    @Test
    public void windowShowsTheSpeedOfTheFixesAndClosesWithItsTimer() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        app.start(FloatingWindowLauncherActivity.class);
        ServiceController<FloatingWindow> window = showRequestedWindow();
        View view = windows().get(0);
        // Fresh Preferences give mph, so the label shows that unit's text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mphSpeedUnit), ((TextView) view.findViewById(R.id.unitLabel)).getText().toString());

        app.fix(51.50, -0.12, 0f);
        app.fix(51.5002, -0.12, 20f);
        // 0.0002 degrees of latitude is about 22 m, and 20 m/s is 44.74 mph, shown as 44.
        assertEquals("44", ((TextView) view.findViewById(R.id.speedValue)).getText().toString());

        // mTimerThread is private, so reflection reads the running thread to follow its lifetime.
        Field timerField = FloatingWindow.class.getDeclaredField("mTimerThread");
        timerField.setAccessible(true);
        Thread timer = (Thread) timerField.get(window.get());
        assertTrue(timer.isAlive());
        view.findViewById(R.id.close).performClick();
        // Close makes the service stop itself; destroy is then run by hand, as the system would do
        // after stopSelf.
        assertTrue(shadowOf(window.get()).isStoppedBySelf());
        window.destroy();
        assertTrue(windows().isEmpty());
        // The join waits at most 2 s for the thread to end after the service is destroyed.
        timer.join(2000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void transparencyFromTheWindowKeepsTheDistanceAndSetsBothAlphas() {
        ShadowSettings.setCanDrawOverlays(true);
        app.start(FloatingWindowLauncherActivity.class);
        ServiceController<FloatingWindow> window = showRequestedWindow();
        app.fix(51.50, -0.12, 0f);
        app.fix(51.51, -0.12, 20f);
        double odometer = Preferences.OdometerReading;
        assertTrue(odometer > 1000);

        // The icon opens a popup menu; its listener is called directly with the Transparency item,
        // looked up by the R.string id that serves as the item id.
        windows().get(0).findViewById(R.id.window_icon).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.string.FW_Transparency));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The activity is built from the recorded intent, and its setup must leave the odometer
        // untouched.
        FloatingWindowTransparencyActivity transparency = app.controller(FloatingWindowTransparencyActivity.class, opened).setup().get();
        assertEquals(odometer, Preferences.OdometerReading, 0.01);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar titlebar = dialog.findViewById(R.id.titlebarTransparencySeekbar);
        SeekBar body = dialog.findViewById(R.id.windowTransparencySeekbar);
        // The listeners are called directly with fromUser true, as a drag would call them.
        shadowOf(titlebar).getOnSeekBarChangeListener().onProgressChanged(titlebar, 5, true);
        shadowOf(body).getOnSeekBarChangeListener().onProgressChanged(body, 2, true);
        assertEquals(5, Preferences.TitleBarTransparencyIndex);
        assertEquals(2, Preferences.WindowTransparencyIndex);

        dialog.findViewById(R.id.buttonClose).performClick();
        assertTrue(transparency.isFinishing());
        // The same service instance gets the new request as start id 2 and must update its one
        // window rather than add a second.
        window.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        View view = windows().get(0);
        assertEquals(1, windows().size());
        // Both pairs fit alpha = 1 − index / 10: index 5 gives 0.5 and index 2 gives 0.8.
        assertEquals(0.5f, view.findViewById(R.id.titlebar).getAlpha(), 0.001);
        assertEquals(0.8f, view.findViewById(R.id.body).getAlpha(), 0.001);
    }

    @Test
    public void gpsOffRaisesTheAlertActivity() {
        ShadowSettings.setCanDrawOverlays(true);
        // This turns off the GPS that AppRule.before() enabled, before the window starts.
        shadowOf(AppRule.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.start(FloatingWindowLauncherActivity.class);
        showRequestedWindow();
        // The service raises the alert by starting an activity, which the application shadow
        // records.
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FloatingWindowAlertDialogActivity.class.getName(), alert.getComponent().getClassName());
    }
}
