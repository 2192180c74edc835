/*
 * Checks the pin list screen for a pin saved from the HUD: the row's id, coordinates, local
 * creation time and address text, the maps and navigation icons, and deletion.
 * pinsWithOnePinFromTheHud builds the common starting state. It feeds two fixes to the HUD and
 * presses the pin button, then long-presses it to confirm that it opens Pins, and finally starts
 * that screen and waits for its list. One test changes the default time zone, so the zone is
 * captured when the test object is made and restored after every test.
 */
package org.belriro.android.digihudpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PinsTest {

    @Rule
    public AppRule app = new AppRule();

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private Pins pinsWithOnePinFromTheHud() throws InterruptedException {
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        app.fix(51.50, -0.12, 0f);
        app.fix(51.5002, -0.1202, 10f);
        hud.findViewById(R.id.pinAdd).performClick();

        // The long click must record a start of the Pins screen. Robolectric only records started
        // activities, so the screen is then started separately.
        hud.findViewById(R.id.pinAdd).performLongClick();
        assertEquals(Pins.class.getName(), shadowOf(hud).getNextStartedActivity().getComponent().getClassName());
        Pins pins = app.start(Pins.class);
        AppRule.awaitList(pins);
        return pins;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pinSavedOnTheHudIsListedWithItsPlaceAndLocalTime() throws Exception {
        // The time zone is set far from UTC, and the expected string is formatted in that same
        // default zone. The created time must therefore be shown in the device's local zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        Pins pins = pinsWithOnePinFromTheHud();
        View row = AppRule.row(pins, 0);
        assertEquals("1", text(row, R.id.pinId));
        // The pin is the fix before the latest one.
        assertEquals("(51.5, -0.12)", text(row, R.id.pinLatLon));
        // The created time is shown to the minute, so both the current minute and the one before
        // pass. For example, a pin saved at 12:59:59 and checked at 13:00:00 matches the earlier
        // minute.
        String now = new SimpleDateFormat("d MMM yyyy HH:mm").format(new Date());
        String aMinuteAgo = new SimpleDateFormat("d MMM yyyy HH:mm").format(new Date(System.currentTimeMillis() - 60000));
        String created = text(row, R.id.pinCreated);
        assertTrue(created + " at " + now, created.equals(now) || created.equals(aMinuteAgo));
        // The row shows the address-unavailable text. With no maps package installed, both icons
        // are GONE.
        assertEquals(pins.getString(R.string.pin_AddressUnavailable), text(row, R.id.pinAddress));
        assertEquals(View.GONE, row.findViewById(R.id.mapsIcon).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.navigationIcon).getVisibility());
    }

    @Test
    public void mapsAndNavigationOpenThePinWhenMapsIsInstalled() throws Exception {
        Pins pins = pinsWithOnePinFromTheHud();
        // A package with the maps name is installed before the icons are clicked.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(pins.getPackageManager()).installPackage(maps);

        AppRule.row(pins, 0).findViewById(R.id.mapsIcon).performClick();
        Intent show = shadowOf(pins).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, show.getAction());
        // Maps sends a geo query at 0,0 with the pin's coordinates and its address text as the
        // label. The floating window service is started alongside it.
        assertEquals("geo:0,0?q=51.5,-0.12(" + pins.getString(R.string.pin_AddressUnavailable) + ")", show.getDataString());
        assertEquals(FloatingWindow.class.getName(), shadowOf(pins).getNextStartedService().getComponent().getClassName());

        AppRule.row(pins, 0).findViewById(R.id.navigationIcon).performClick();
        // Navigation sends a navigation query with the same coordinates.
        assertEquals("google.navigation:q=51.5,-0.12", shadowOf(pins).getNextStartedActivity().getDataString());
    }

    @Test
    public void deleteRemovesTheRowAndThePin() throws Exception {
        Pins pins = pinsWithOnePinFromTheHud();
        AppRule.row(pins, 0).findViewById(R.id.pinDelete).performClick();
        // Delete asks for confirmation. After confirming and idling, the adapter is empty and the
        // database holds no pin with id 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.idle();
        assertEquals(0, AppRule.list(pins).getAdapter().getCount());
        assertTrue(new PinsDatabase(pins).getPin("1").isEmpty());
    }
}
