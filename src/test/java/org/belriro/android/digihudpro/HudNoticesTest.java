/*
 * Checks the dialogs the HUD raises around start-up and use: the disclaimer, the what's-new
 * notice, the window-mode notice with its location permission request and rationale, the popup
 * after the first pin, and the GPS-disabled alert. Each test first prepares Preferences fields,
 * permissions or the location provider, then starts the HUD. It finds the newest dialog through
 * ShadowAlertDialog and presses one of its buttons. restart imitates a later launch, and reading
 * the default shared preferences afterwards shows what survives between runs.
 */
package org.belriro.android.digihudpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.belriro.android.digihudpro.helpers.Preferences;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The notices the HUD shows on its first runs, and the location and GPS prompts.
 */
@RunWith(RobolectricTestRunner.class)
public class HudNoticesTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * Presses a dialog button and then idles, so work queued by the button's listener has run
     * before the caller checks the result.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppRule.idle();
    }

    /** The next run of the app: the process-wide values are gone, the stored ones stay. */
    private DigiHUDProActivity restart(DigiHUDProActivity hud) {
        // ShadowAlertDialog.reset clears the record of the latest dialog. A null from
        // getLatestAlertDialog afterwards therefore means the new HUD showed no dialog.
        app.controllerOf(hud).pause().stop().destroy();
        ShadowAlertDialog.reset();
        // Only the in-memory flag is cleared. The stored mHasAcceptedDisclaimer value stays, and
        // the third launch below shows that this stored value decides whether the disclaimer
        // appears again.
        Preferences.HasAcceptedDisclaimer = false;
        return app.start(DigiHUDProActivity.class);
    }

    @Test
    public void disclaimerExitClosesTheHudAndAgreeKeepsItAway() {
        Preferences.HasAcceptedDisclaimer = false;
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(hud.getString(R.string.disclaimerTitle), shadowOf(disclaimer).getTitle().toString());
        // Exit on the disclaimer is the negative button, and it finishes the HUD.
        press(disclaimer, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(hud.isFinishing());

        hud = restart(hud);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Agreeing stores the acceptance under mHasAcceptedDisclaimer, so the next launch shows no
        // dialog at all.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(hud).getBoolean("mHasAcceptedDisclaimer", false));

        restart(hud);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void whatsNewShowsOncePerVersion() {
        // Version code 0 is older than the running build, which the stored value below shows is 1,
        // so the notice appears.
        Preferences.LastRunVersionCode = 0;
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(whatsNew).getTitle().toString().startsWith(hud.getString(R.string.whatsNew)));
        press(whatsNew, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(hud).getInt("mLastRunVersionCode", 0));

        // The acceptance is stored directly because restart clears the in-memory disclaimer flag.
        // Without it, the disclaimer would be the latest dialog and hide the result.
        PreferenceManager.getDefaultSharedPreferences(hud).edit().putBoolean("mHasAcceptedDisclaimer", true).commit();
        // The stored 1 decides rather than this in-memory 0, so no what's-new notice appears.
        Preferences.LastRunVersionCode = 0;
        restart(hud);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void windowModeNoticeAsksForLocationWithItsRationale() {
        // Fine location is denied and a rationale is due. The notice's positive button should
        // therefore lead to a permission request followed by a rationale dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(hud.getString(R.string.windowModePopup_Title), shadowOf(notice).getTitle().toString());

        // Accepting the notice enables background running and marks it chosen both in memory and
        // under backgroundRunningChosenPref. It also requests fine location.
        press(notice, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Preferences.BackgroundRunningChosen && Preferences.BackgroundRunningEnabled);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(hud).getBoolean("backgroundRunningChosenPref", false));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(hud).getLastRequestedPermission().requestedPermissions[0]);

        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(hud.getString(R.string.permission_Dialog_Message), shadowOf(rationale).getMessage().toString());
        press(rationale, DialogInterface.BUTTON_POSITIVE);
        // The rationale's positive button requests the permission again, with request code 1.
        assertEquals(1, shadowOf(hud).getLastRequestedPermission().requestCode);
    }

    @Test
    public void pinPopupFollowsTheFirstPinOnly() {
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        // Two fixes are fed before the pin button is used. PinsTest shows that the pin is taken
        // from the earlier fix.
        app.fix(51.50, -0.12, 0f);
        app.fix(51.5002, -0.12, 10f);
        hud.findViewById(R.id.pinAdd).performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(hud.getString(R.string.pinAddedPopup_Title), shadowOf(popup).getTitle().toString());
        press(popup, DialogInterface.BUTTON_POSITIVE);
        // Pressing OK records ShownPinInfoPopup, so the second pin only gets the pin-added toast.
        assertTrue(Preferences.ShownPinInfoPopup);

        hud.findViewById(R.id.pinAdd).performClick();
        assertEquals(hud.getString(R.string.pin_Added_Message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gpsOffAlertOpensTheLocationSettings() {
        // With the GPS provider off at start, the HUD opens with the GPS-disabled alert. Its
        // positive button opens the system location source settings and dismisses the alert.
        shadowOf(AppRule.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(hud.getString(R.string.gpsDisabled), shadowOf(alert).getTitle().toString());
        press(alert, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(hud).getNextStartedActivity().getAction());
        assertFalse(alert.isShowing());
    }
}
