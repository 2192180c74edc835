/*
 * Tests speed warnings in two parts. The first adds, edits and deletes a warning through
 * SpeedWarningAdd, SpeedWarnings and SpeedWarningEdit, checking each step in the SpeedWarnings
 * table of speedwarning.db. The second covers how the HUD reacts to an active warning: it tints
 * the digits and plays a sound once per crossing until muted, or plays a custom sound file picked
 * through FileChooserDialog. The HUD is switched to km/h first. Speeds are entered digit by digit
 * on three NumberPickers. Reflection reaches the HUD's private SoundPool so its shadow's record of
 * playbacks can be read.
 */
package org.belriro.android.digihudpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.SoundPool;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

import org.belriro.android.digihudpro.helpers.Preferences;
import org.belriro.android.digihudpro.helpers.SoundHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import ui.fileview.FileItemView;

@RunWith(RobolectricTestRunner.class)
public class SpeedWarningsTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * Returns the first column of the first row as text, or null when no row matches. It opens the
     * file read-write and closes both the cursor and the database.
     */
    private static String query(String sql) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("speedwarning.db").getPath(), null, 0);
             Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * The pickers hold hundreds, tens and units, so (0, 5, 0) enters 50 in the current unit.
     */
    private static void setSpeed(android.app.Activity screen, int hundreds, int tens, int units) {
        ((NumberPicker) screen.findViewById(R.id.swNumberPicker1)).setValue(hundreds);
        ((NumberPicker) screen.findViewById(R.id.swNumberPicker2)).setValue(tens);
        ((NumberPicker) screen.findViewById(R.id.swNumberPicker3)).setValue(units);
    }

    /** The HUD in km/h; the warning database holds its seeded warnings, made in mph. */
    private DigiHUDProActivity hudInKph() {
        DigiHUDProActivity hud = app.start(DigiHUDProActivity.class);
        // Choosing km/h here sets the unit the warning screens label with and convert from.
        shadowOf(hud).clickMenuItem(R.id.kph);
        return hud;
    }

    /**
     * Builds each row through the adapter and matches its speed text. If no row matches, the test
     * fails here rather than getting null back.
     */
    private static View rowShowing(ListView list, String speed) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (speed.equals(((TextView) row.findViewById(R.id.txtWarningSpeed)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + speed);
    }

    @Test
    public void addShowsInTheListThenEditAndDelete() throws Exception {
        DigiHUDProActivity hud = hudInKph();
        shadowOf(hud).clickMenuItem(R.id.warningSpeed);
        SpeedWarnings warnings = app.start(SpeedWarnings.class);
        AppRule.awaitList(warnings);
        shadowOf(warnings).clickMenuItem(R.id.speedWarningAdd_Add);
        // Robolectric only records the started intent, so the test starts SpeedWarningAdd itself
        // next.
        assertEquals(SpeedWarningAdd.class.getName(), shadowOf(warnings).getNextStartedActivity().getComponent().getClassName());

        SpeedWarningAdd add = app.start(SpeedWarningAdd.class);
        assertEquals("Speed (km/h)", ((TextView) add.findViewById(R.id.swEditWarningSpeedTextView)).getText().toString());
        setSpeed(add, 0, 5, 0);
        ((Spinner) add.findViewById(R.id.swSoundSpinner)).setSelection(1);
        shadowOf(add).clickMenuItem(R.id.speedWarningAdd_Save);
        assertTrue(add.isFinishing());
        // The new warning gets id 5, after the seeded ones. Spinner position 1 turns its sound on.
        assertEquals("1", query("SELECT soundOn FROM SpeedWarnings WHERE swId = 5"));
        // With no colour chosen, the warning is stored with Color.RED, written as its int in
        // decimal.
        assertEquals(String.valueOf(Color.RED), query("SELECT warningColour FROM SpeedWarnings WHERE swId = 5"));

        warnings = app.start(SpeedWarnings.class);
        // A new start of the list screen reads the table again, so the row shows the 50 km/h just
        // saved.
        View row = rowShowing(AppRule.awaitList(warnings), "50 km/h");
        assertEquals(warnings.getString(R.string.speedWarningEdit_Active_Label), ((TextView) row.findViewById(R.id.txtActive)).getText().toString());
        assertEquals(warnings.getString(R.string.speedWarningEdit_Overspeed_Label), ((TextView) row.findViewById(R.id.txtOverspeed)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.speakerImage)).getDrawable());
        // The swatch shows the warning's colour as an SRC_ATOP filter; equals on
        // PorterDuffColorFilter compares both colour and mode.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), ((ImageView) row.findViewById(R.id.colourpickerimage)).getColorFilter());

        row.performClick();
        Intent editIntent = shadowOf(warnings).getNextStartedActivity();
        // The id travels as a String extra, not as an int.
        assertEquals("5", editIntent.getStringExtra("speedWarningId"));
        SpeedWarningEdit edit = app.controller(SpeedWarningEdit.class, editIntent).setup().get();
        // The stored speed is converted back to km/h, so the tens picker shows 5.
        assertEquals(5, ((NumberPicker) edit.findViewById(R.id.swNumberPicker2)).getValue());
        assertEquals(1, ((Spinner) edit.findViewById(R.id.swSoundSpinner)).getSelectedItemPosition());
        setSpeed(edit, 0, 7, 2);
        // The screen going off and on again keeps the unsaved change.
        app.controllerOf(edit).pause().resume();
        shadowOf(edit).clickMenuItem(R.id.speedWarningEdit_Save);
        // 72 km/h is stored in metres per second: 72 / 3.6 = 20.
        assertEquals(20f, Float.parseFloat(query("SELECT mps FROM SpeedWarnings WHERE swId = 5")), 0.001);

        // A fresh edit screen from the same intent, used for the delete.
        edit = app.controller(SpeedWarningEdit.class, editIntent).setup().get();
        shadowOf(edit).clickMenuItem(R.id.speedWarningEdit_Delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.idle();
        assertTrue(edit.isFinishing());
        // count(*) always returns one row, so the answer is "0" rather than null.
        assertEquals("0", query("SELECT count(*) FROM SpeedWarnings WHERE swId = 5"));
    }

    /**
     * Reads the private fields mSoundHelper and mSoundPool by name. Renaming either one breaks
     * this helper only when it runs.
     */
    private static ShadowSoundPool sounds(DigiHUDProActivity hud) throws Exception {
        Field helper = DigiHUDProActivity.class.getDeclaredField("mSoundHelper");
        helper.setAccessible(true);
        Field pool = SoundHelper.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(helper.get(hud)));
    }

    /**
     * Uses the same mode as the HUD's tint, so that equals can compare the two filters.
     */
    private static PorterDuffColorFilter tint(int colour) {
        return new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP);
    }

    @Test
    public void activeWarningTintsTheSpeedAndSoundsOnceUntilMuted() throws Exception {
        DigiHUDProActivity hud = hudInKph();
        HashMap<String, String> warning = new HashMap<>();
        // 13.89 m/s is 50 km/h (13.89 × 3.6 = 50.0).
        warning.put("mps", "13.89");
        warning.put("active", "1");
        warning.put("soundOn", "1");
        warning.put("warningColour", String.valueOf(Color.BLUE));
        warning.put("overspeed", "1");
        new SpeedWarningDatabase(hud, R.string.kph).addSpeedWarning(warning, 1);
        // The warning is written straight to the database, so the pause and resume are what make
        // the HUD load it into its active list.
        app.controllerOf(hud).pause().resume();
        for (HashMap<String, String> active : hud.mActiveSpeedWarningsList) {
            // A warning added without custom sound keys holds empty strings for them, not null.
            assertEquals("", active.get("customSoundFilename"));
            assertEquals("", active.get("customSoundFilepath"));
        }

        // A warning sounds at the earliest 900 ms (wall clock) after the HUD was made.
        Thread.sleep(1000);
        // The fixes at 10, 15 and 16 m/s are 36, 54 and 57.6 km/h, so the speed stays above 50
        // from the second fix on.
        app.fix(51.50, -0.12, 10f);
        app.fix(51.5001, -0.12, 15f);
        app.fix(51.5002, -0.12, 16f);
        ImageView digit = hud.findViewById(R.id.imageOne);
        assertEquals(tint(Color.BLUE), digit.getColorFilter());
        // Two fixes over the limit give one chime, because the sound plays once per crossing.
        assertEquals(1, sounds(hud).getResourcePlaybacks(R.raw.airplane_chime).size());

        hud.findViewById(R.id.speedwarning).performClick();
        // Tapping the speedwarning view mutes warnings by setting SpeedWarningsOffOverride.
        assertTrue(Preferences.SpeedWarningsOffOverride);
        app.fix(51.5003, -0.12, 10f);
        // 10 m/s (36 km/h) drops below the limit and 17 m/s (61.2 km/h) crosses it again. Muted,
        // the digit keeps the normal filter colour and no second chime plays.
        app.fix(51.5004, -0.12, 17f);
        assertEquals(tint(Preferences.FilterColour), digit.getColorFilter());
        assertEquals(1, sounds(hud).getResourcePlaybacks(R.raw.airplane_chime).size());
    }

    /**
     * Searches the view tree depth first for a FileItemView whose file has that name, and returns
     * null if there is none. Callers click the result directly, so a missing row ends in a
     * NullPointerException.
     */
    private static FileItemView rowFor(View view, String name) {
        if (view instanceof FileItemView && ((FileItemView) view).getFile().getName().equals(name)) {
            return (FileItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                FileItemView found = rowFor(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void chosenSoundFileIsStoredAndPlayedByTheHud() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File sounds = new File(Environment.getExternalStorageDirectory(), "Sounds");
        // mkdirs returns true only if it made the folder now, so this also shows the storage
        // started without it.
        assertTrue(sounds.mkdirs());
        File horn = new File(sounds, "horn.wav");
        assertTrue(horn.createNewFile());
        DigiHUDProActivity hud = hudInKph();

        SpeedWarningAdd add = app.start(SpeedWarningAdd.class);
        View customSound = add.findViewById(R.id.rlCustomSound);
        assertEquals(View.VISIBLE, customSound.getVisibility());
        // The clear button opens the file chooser, which the next line picks up as the latest
        // dialog.
        customSound.findViewById(R.id.btnClearCustomSound).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The chooser opens at the storage root. Clicking "Sounds" rebuilds the rows for that
        // folder, so the second search finds horn.wav inside it.
        rowFor(chooser.getWindow().getDecorView(), "Sounds").performClick();
        rowFor(chooser.getWindow().getDecorView(), "horn.wav").performClick();
        assertFalse(chooser.isShowing());
        // Picking the file closes the chooser, and the screen then shows the file's name alone.
        assertEquals("horn.wav", ((TextView) add.findViewById(R.id.swSoundFilepathTextView)).getText().toString());
        setSpeed(add, 0, 5, 0);
        ((Spinner) add.findViewById(R.id.swSoundSpinner)).setSelection(1);
        shadowOf(add).clickMenuItem(R.id.speedWarningAdd_Save);
        assertEquals("horn.wav", query("SELECT customSoundFilename FROM SpeedWarnings WHERE swId = 5"));
        // Both the name and the full path are stored.
        assertEquals(horn.getPath(), query("SELECT customSoundFilepath FROM SpeedWarnings WHERE swId = 5"));

        app.controllerOf(hud).pause().resume();
        Thread.sleep(1000);
        app.fix(51.50, -0.12, 10f);
        app.fix(51.5001, -0.12, 15f);
        // The custom file plays by its path in place of the built-in chime.
        assertTrue(sounds(hud).wasPathPlayed(horn.getPath()));
        assertFalse(sounds(hud).wasResourcePlayed(R.raw.airplane_chime));
    }
}
