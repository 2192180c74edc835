/*
 * Checks profile management: adding and editing a profile, switching the active profile by tapping
 * a row, duplicating a profile with its speed warnings, resetting one to defaults with its routes
 * deleted, and deleting another profile. Tests reach the list from the HUD's sky icon, where
 * profile 1 already exists, and add further profiles and routes directly through ProfilesDatabase
 * and GPSDatabase. Results are read back by raw SQL against the profiles, speed warning and GPS
 * databases, and rows are read through AppRule. Every check therefore sees the stored data, not
 * just the screen.
 */
package org.belriro.android.digihudpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import org.belriro.android.digihudpro.helpers.Preferences;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * Opens the named app database by its path in read-write mode (flags 0) and runs a single
     * query. It returns the first column of the first row as text, or null when there are no rows.
     * Try-with-resources closes the cursor and the database before returning.
     */
    private static String query(String database, String sql) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath(database).getPath(), null, 0);
             Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The HUD's sky icon opens the list; profile 1 is the default one the HUD made. */
    private Profiles profilesFromTheHud() throws InterruptedException {
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        hud.findViewById(R.id.sky).performClick();
        assertEquals(Profiles.class.getName(), shadowOf(hud).getNextStartedActivity().getComponent().getClassName());
        Profiles profiles = app.start(Profiles.class);
        AppRule.awaitList(profiles);
        return profiles;
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.idle();
    }

    /**
     * Only the name is supplied. The returned value is the new row's id, which is 2 on a fresh
     * database after the default profile.
     */
    private static long addProfile(String name) {
        HashMap<String, String> profile = new HashMap<>();
        profile.put("ProfileName", name);
        return new ProfilesDatabase(RuntimeEnvironment.getApplication()).addProfile(profile);
    }

    private static void addRoute(int profileId) {
        GPSDatabase routes = new GPSDatabase(RuntimeEnvironment.getApplication());
        routes.open();
        // Logs one point under the given profileId, so deleting that profile's routes can be
        // checked by count.
        routes.insertRow(1, 51.5f, -0.12f, 1f, 0f, 0f, 0f, 5f, "gps", profileId);
        routes.close();
    }

    @Test
    public void addNeedsANameAndStoresAMissingDescriptionAsEmpty() throws Exception {
        Profiles profiles = profilesFromTheHud();
        shadowOf(profiles).clickMenuItem(R.id.profileAdd_Add);
        assertEquals(ProfileAdd.class.getName(), shadowOf(profiles).getNextStartedActivity().getComponent().getClassName());

        ProfileAdd add = app.start(ProfileAdd.class);
        // Saving with an empty name shows the invalid-entry toast and keeps the screen open.
        shadowOf(add).clickMenuItem(R.id.profileAdd_Save);
        assertEquals(add.getString(R.string.profileAdd_InvalidEntry), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.proAddNameEditText)).setText("Work");
        shadowOf(add).clickMenuItem(R.id.profileAdd_Save);
        assertTrue(add.isFinishing());
        // The new profile gets id 2, after the default profile 1.
        assertEquals("Work", query("profiles.db", "SELECT ProfileName FROM ProfileData WHERE ProfileId = 2"));

        Profiles again = app.start(Profiles.class);
        AppRule.awaitList(again);
        View work = AppRule.row(again, 1);
        assertEquals("Work", ((TextView) work.findViewById(R.id.txtProfileName)).getText().toString());
        // No description was typed, so the row shows an empty description.
        assertEquals("", ((TextView) work.findViewById(R.id.txtProfileDescription)).getText().toString());
    }

    @Test
    public void editSavesTheNameAndDescription() {
        assertEquals(2, addProfile("Car"));
        // ProfileEdit takes the id as a string extra, along with the current name and description
        // that fill its fields.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileEdit.class)
                .putExtra("ProfileId", "2").putExtra("ProfileName", "Car").putExtra("ProfileDescription", "");
        ProfileEdit edit = app.controller(ProfileEdit.class, intent).setup().get();
        assertEquals("Car", ((EditText) edit.findViewById(R.id.proEditNameEditText)).getText().toString());
        ((EditText) edit.findViewById(R.id.proEditNameEditText)).setText("Van");
        ((EditText) edit.findViewById(R.id.proEditDescEditText)).setText("Weekdays");
        shadowOf(edit).clickMenuItem(R.id.profileAdd_Save);
        assertTrue(edit.isFinishing());
        assertEquals("Van", query("profiles.db", "SELECT ProfileName FROM ProfileData WHERE ProfileId = 2"));
        assertEquals("Weekdays", query("profiles.db", "SELECT ProfileDescription FROM ProfileData WHERE ProfileId = 2"));
    }

    @Test
    public void tapSwitchesProfilesAndKeepsTheOldOnesSettings() throws Exception {
        Profiles profiles = profilesFromTheHud();
        addProfile("Bike");
        // The change is made only in memory for the active profile 1. Switching profiles must save
        // it to profile 1 before loading profile 2, whose brightness is the default 0.75.
        Preferences.DayBrightness = 0.3f;
        profiles = app.start(Profiles.class);
        AppRule.awaitList(profiles);

        AppRule.row(profiles, 1).findViewById(R.id.llProfileInfoHolder).performClick();
        assertEquals(2, Preferences.ProfileId);
        assertEquals(0.75f, Preferences.DayBrightness, 0);
        // The stored float reads back with extra digits, for example 0.30000001..., so only the
        // first three characters are compared.
        assertEquals("0.3", query("profiles.db", "SELECT DayBrightness FROM ProfileData WHERE ProfileId = 1").substring(0, 3));
    }

    @Test
    public void duplicateCopiesTheSettingsAndTheSpeedWarnings() throws Exception {
        Profiles profiles = profilesFromTheHud();
        Preferences.DayBrightness = 0.3f;
        Preferences.Save(profiles);
        // Profile 1 must already have speed warnings, or the matching count for the copy below
        // would prove nothing.
        int warnings = Integer.parseInt(query("speedwarning.db", "SELECT count(*) FROM SpeedWarnings WHERE profileId = 1"));
        assertTrue(warnings > 0);

        // Duplicate asks for confirmation, then names the copy "Copy of" followed by the default
        // name. It copies DayBrightness and every speed warning to profile 2 and finishes the
        // list.
        AppRule.row(profiles, 0).findViewById(R.id.txtDuplicate).performClick();
        confirm();
        assertEquals("Copy of " + profiles.getString(R.string.profiles_default_profile_name),
                query("profiles.db", "SELECT ProfileName FROM ProfileData WHERE ProfileId = 2"));
        assertEquals("0.3", query("profiles.db", "SELECT DayBrightness FROM ProfileData WHERE ProfileId = 2").substring(0, 3));
        assertEquals(String.valueOf(warnings), query("speedwarning.db", "SELECT count(*) FROM SpeedWarnings WHERE profileId = 2"));
        assertTrue(profiles.isFinishing());
    }

    @Test
    public void resetRestoresTheDefaultsAndDeletesTheRoutes() throws Exception {
        Profiles profiles = profilesFromTheHud();
        Preferences.DayBrightness = 0.3f;
        Preferences.Save(profiles);
        addRoute(1);

        AppRule.row(profiles, 0).findViewById(R.id.txtReset).performClick();
        confirm();
        // Reset writes the default brightness back as 0.75 and removes the profile's GPS rows. The
        // toast check shows that deleting the log did not report an error.
        assertEquals("0.75", query("profiles.db", "SELECT DayBrightness FROM ProfileData WHERE ProfileId = 1"));
        assertEquals("0", query("progpsdata.db", "SELECT count(*) FROM GPSPointLog WHERE profileId = 1"));
        assertFalse(profiles.getString(R.string.ErrorDeleteLogData).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deleteRemovesAnotherProfileWithItsRoutesButNotTheActiveOne() throws Exception {
        Profiles profiles = profilesFromTheHud();
        addProfile("Bike");
        addRoute(2);
        profiles = app.start(Profiles.class);
        AppRule.awaitList(profiles);

        View active = AppRule.row(profiles, 0).findViewById(R.id.profileDelete);
        // The active profile's delete view has no click listener, so the active profile cannot be
        // deleted.
        assertFalse(active.hasOnClickListeners());

        // Confirming the delete of profile 2 leaves one row in the list and removes both its
        // profile record and its logged route.
        AppRule.row(profiles, 1).findViewById(R.id.profileDelete).performClick();
        confirm();
        assertEquals(1, AppRule.list(profiles).getAdapter().getCount());
        assertEquals("0", query("profiles.db", "SELECT count(*) FROM ProfileData WHERE ProfileId = 2"));
        assertEquals("0", query("progpsdata.db", "SELECT count(*) FROM GPSPointLog WHERE profileId = 2"));
    }
}
