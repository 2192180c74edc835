/*
 * Stores speed-warning thresholds per profile in a local SQLite table and converts them between
 * the stored base speed and the display unit chosen at construction. Each public method opens the
 * database through the inner helper, runs one query or change, and closes it again, so callers
 * never manage the connection. The helper creates and seeds the table on first open and migrates
 * older schemas. Read methods return rows as string maps whose null cells become empty strings.
 * Failures are caught inside each method and show up only as empty results, -1, 0 or false.
 */
package org.belriro.android.digihudpro;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.belriro.android.digihudpro.constants.constantValues;

/**
 * DigiHUD Pro, Speed Warning Database - To manage the back-end on/off database
 * operations for the SpeedWarning settings.
 */

@SuppressLint("UseSparseArrays")
public class SpeedWarningDatabase {

    private final String DATABASE_NAME = "speedwarning.db";
    /**
     * Raising this number makes the helper run onUpgrade on existing installs; each step in
     * onUpgrade is keyed to the version that introduced it.
     */
    private final int DBVERSION = 5;
    private final String TABLE_NAME = "SpeedWarnings";
    private final String colSpeedWarningId = "swId";
    private final String colMPS = "mps";
    private final String colActive = "active";
    private final String colSoundOn = "soundOn";
    private final String colWarningColour = "warningColour";
    private final String colOverspeed = "overspeed";
    private final String colCustomSoundFilename = "customSoundFilename";
    private final String colCustomSoundFilepath = "customSoundFilepath";
    private final String colProfileId = "profileId";

    /**
     * Multiplies a stored speed to get the display unit; dividing a display speed by it gives the
     * stored value, as the seed rows in onCreate do.
     */
    private float mConvFactor;
    private String mSpeedUnitString;

    private final DbHelper dbHelper;
    /**
     * Replaced on every open(); it is only valid between an open() and the matching close() inside
     * one public method.
     */
    private SQLiteDatabase db;

    @SuppressLint("NonConstantResourceId")
    public SpeedWarningDatabase(Context c, int speedUnit) {
        if (speedUnit == R.string.kph) {
            mSpeedUnitString = c.getResources().getString(R.string.kphSpeedUnit);
            mConvFactor = constantValues.KPH_CONVERSION;
        } else if (speedUnit == R.string.kts) {
            mSpeedUnitString = c.getResources().getString(R.string.ktsSpeedUnit);
            mConvFactor = constantValues.KTS_CONVERSION;
        } else {
            mSpeedUnitString = c.getResources().getString(R.string.mphSpeedUnit);
            mConvFactor = constantValues.MPH_CONVERSION;
        }
        dbHelper = new DbHelper(c);
    }

    /**
     * The SQLException is swallowed, so db keeps whatever it held before and the caller's query
     * then fails inside its own try block.
     */
    public void open() {
        try {
            db = dbHelper.getWritableDatabase();

        } catch (SQLException sqle) {
        }
    }

    public void close() {
        try {
            dbHelper.close();
        } catch (SQLException sqle) {
        }
    }

    /**
     * Callers read cursor columns by position, so this column order (0 id, 1 speed, 2 active, 3
     * soundOn, 4 colour, 5 overspeed, 6 sound name, 7 sound path) must stay in step with every
     * index they use. profileId is deliberately left out.
     */
    private StringBuilder getAllColumns() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ")
                .append(colSpeedWarningId).append(" AS ").append(colSpeedWarningId).append(", ")
                .append(colMPS).append(", ")
                .append(colActive).append(", ")
                .append(colSoundOn).append(", ")
                .append(colWarningColour).append(", ")
                .append(colOverspeed).append(", ")
                .append(colCustomSoundFilename).append(", ")
                .append(colCustomSoundFilepath)
                .append(" FROM ").append(TABLE_NAME);
        return sb;
    }

    public ArrayList<HashMap<String, String>> getAllActiveSpeedWarnings(Integer profileId) {
        ArrayList<HashMap<String, String>> speedwarnings = new ArrayList<>();
        open();
        try {
            StringBuilder sb = getAllColumns();
            // Orders by speed, highest first, and breaks ties so rows with overspeed 1 come before
            // 0. profileId is appended as text, so a null Integer becomes the literal null and
            // matches no rows.
            sb.append(" WHERE ")
                    .append(colActive).append(" = 1 AND ")
                    .append(colProfileId).append(" = ").append(profileId)
                    .append(" ORDER BY ").append(colMPS).append(" desc" + ", " + colOverspeed + " desc");
            Cursor c = db.rawQuery(sb.toString(), null);
            if (c.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("speedWarningId", c.getString(0) == null ? "" : c.getString(0));
                    // Converted to the display unit and rounded to a whole number; with a factor
                    // of 2.0 a stored 13.4 becomes 26.8 and is reported as "27". No "active" key
                    // is added, since every row here is active.
                    map.put("speed", "" + Math.round(c.getFloat(1) * mConvFactor));
                    map.put("soundOn", c.getString(3) == null ? "" : c.getString(3));
                    map.put("warningColour", c.getString(4) == null ? "" : c.getString(4));
                    map.put("overspeed", c.getString(5) == null ? "" : c.getString(5));
                    map.put("customSoundFilename", c.getString(6) == null ? "" : c.getString(6));
                    map.put("customSoundFilepath", c.getString(7) == null ? "" : c.getString(7));
                    speedwarnings.add(map);
                } while (c.moveToNext());
            }

            c.close();
        } catch (Exception e) {
        }
        close();
        return speedwarnings;
    }

    /**
     * Returns raw stored values keyed by column name, with the speed left unconverted. If several
     * rows matched, the later row overwrites earlier keys; if none match, the map is empty.
     */
    public HashMap<String, String> getSpeedWarning(String speedWarningId) {
        HashMap<String, String> map = new HashMap<>();
        open();
        try {
            StringBuilder sb = getAllColumns();
            sb.append(" WHERE ").append(colSpeedWarningId).append(" = ?");
            Cursor c = db.rawQuery(sb.toString(), new String[]{speedWarningId});
            if (c.moveToFirst()) {
                do {
                    map.put("mps", c.getString(1) == null ? "" : c.getString(1));
                    map.put("active", c.getString(2) == null ? "" : c.getString(2));
                    map.put("soundOn", c.getString(3) == null ? "" : c.getString(3));
                    map.put("warningColour", c.getString(4) == null ? "" : c.getString(4));
                    map.put("overspeed", c.getString(5) == null ? "" : c.getString(5));
                    map.put("customSoundFilename", c.getString(6) == null ? "" : c.getString(6));
                    map.put("customSoundFilepath", c.getString(7) == null ? "" : c.getString(7));
                } while (c.moveToNext());
            }

            c.close();
        } catch (Exception e) {
        }
        close();
        return map;
    }

    /**
     * Copies every warning of one profile onto another. The id column is not copied, so each copy
     * gets a new autoincrement id, and datetime takes its default.
     */
    public void duplicateSpeedWarningsForProfileId(Integer originalProfileId, Long newProfileId) {
        ContentValues values = new ContentValues();
        open();
        try {
            StringBuilder sb = getAllColumns();
            sb.append(" WHERE ").append(colProfileId).append(" = ").append(originalProfileId);
            Cursor c = db.rawQuery(sb.toString(), null);
            if (c.moveToFirst()) {
                do {
                    // Null cells are written as empty strings rather than nulls, so a copied row
                    // with no custom sound stores "" in both sound columns.
                    values.put(colMPS, c.getString(1) == null ? "" : c.getString(1));
                    values.put(colActive, c.getString(2) == null ? "" : c.getString(2));
                    values.put(colSoundOn, c.getString(3) == null ? "" : c.getString(3));
                    values.put(colWarningColour, c.getString(4) == null ? "" : c.getString(4));
                    values.put(colOverspeed, c.getString(5) == null ? "" : c.getString(5));
                    values.put(colCustomSoundFilename, c.getString(6) == null ? "" : c.getString(6));
                    values.put(colCustomSoundFilepath, c.getString(7) == null ? "" : c.getString(7));
                    // The long id is narrowed to int to fit the profileId column type.
                    values.put(colProfileId, (int) (long) newProfileId);
                    db.insert(TABLE_NAME, null, values);
                    // The same ContentValues is reused for each row, so clearing it stops one
                    // row's values from leaking into the next insert.
                    values.clear();
                } while (c.moveToNext());
            }

            c.close();
        } catch (Exception e) {
        }
        close();
    }

    /**
     * fieldValues is keyed by column name. mps, active, soundOn and overspeed must be present and
     * numeric, because requireNonNull and the parse calls throw otherwise. Only SQLiteException is
     * caught here, so those errors leave the method. It returns the new row id, or -1 when the
     * insert fails.
     */
    public long addSpeedWarning(HashMap<String, String> fieldValues, Integer profileId) {
        long ret = -1;
        open();
        try {
            ContentValues cv = new ContentValues();
            cv.put(colMPS, Float.valueOf(Objects.requireNonNull(fieldValues.get(colMPS))));
            cv.put(colActive, Integer.valueOf(Objects.requireNonNull(fieldValues.get(colActive))));
            cv.put(colSoundOn, Integer.valueOf(Objects.requireNonNull(fieldValues.get(colSoundOn))));
            cv.put(colWarningColour, fieldValues.get(colWarningColour));
            cv.put(colOverspeed, Integer.valueOf(Objects.requireNonNull(fieldValues.get(colOverspeed))));
            // Both sound keys must be present, or neither column is set and the new row keeps
            // nulls there.
            if (fieldValues.containsKey(colCustomSoundFilename) && fieldValues.containsKey(colCustomSoundFilepath)) {
                cv.put(colCustomSoundFilename, fieldValues.get(colCustomSoundFilename));
                cv.put(colCustomSoundFilepath, fieldValues.get(colCustomSoundFilepath));
            }
            cv.put(colProfileId, profileId);

            ret = db.insert(TABLE_NAME, null, cv);
        } catch (SQLiteException e) {
        }
        close();
        return ret;
    }

    /**
     * Uses the same required keys as addSpeedWarning plus swId for the target row. Any exception,
     * including a missing key, is caught, and the method then returns 0. Otherwise it returns the
     * number of rows changed.
     */
    public int updateSpeedWarning(HashMap<String, String> fieldValues) {
        int ret = 0;
        open();
        try {
            ContentValues cv = new ContentValues();
            cv.put(colMPS, Float.valueOf(Objects.requireNonNull(fieldValues.get(colMPS))));
            cv.put(colActive, Integer.valueOf(Objects.requireNonNull(fieldValues.get(colActive))));
            cv.put(colSoundOn, Integer.valueOf(Objects.requireNonNull(fieldValues.get(colSoundOn))));
            cv.put(colWarningColour, fieldValues.get(colWarningColour));
            cv.put(colOverspeed, Integer.valueOf(Objects.requireNonNull(fieldValues.get(colOverspeed))));
            // When either sound key is missing, both sound columns are left out of the update and
            // keep their current values.
            if (fieldValues.containsKey(colCustomSoundFilename) && fieldValues.containsKey(colCustomSoundFilepath)) {
                cv.put(colCustomSoundFilename, fieldValues.get(colCustomSoundFilename));
                cv.put(colCustomSoundFilepath, fieldValues.get(colCustomSoundFilepath));
            }
            String where_clause = colSpeedWarningId + " = ?";
            String[] side_values = {(fieldValues.get(colSpeedWarningId))};
            ret = db.update(TABLE_NAME, cv, where_clause, side_values);
        } catch (Exception e) {
        }
        close();
        return ret;
    }

    /**
     * Returns true whenever the statement ran without throwing, even if no row had that id.
     */
    public boolean deleteSpeedWarning(String speedWarningId) {
        boolean ret = false;
        open();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("DELETE FROM ").append(TABLE_NAME)
                    .append(" WHERE ").append(colSpeedWarningId).append(" = ?");
            db.execSQL(sb.toString(), new Object[]{speedWarningId});
            ret = true;
        } catch (Exception e) {
        }
        close();
        return ret;
    }

    /**
     * Inner, not static, so onCreate reads the outer instance's mConvFactor. The seed speeds
     * therefore depend on the unit of whichever instance first opens a fresh database.
     */
    private class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DBVERSION);
        }

        @SuppressLint("SQLiteString")
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                StringBuilder sb = new StringBuilder();
                // The datetime column is only set by its default and is never read by the queries
                // in this class. Colours go into a STRING column, but the seeds store the int from
                // Color.parseColor.
                sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
                        .append(colSpeedWarningId).append(" INTEGER primary key autoincrement, ")
                        .append(colMPS).append(" REAL not null, ")
                        .append(colActive).append(" INTEGER not null DEFAULT 1, ")
                        .append(colSoundOn).append(" INTEGER not null DEFAULT 0, ")
                        .append(colWarningColour).append(" STRING not null, ")
                        .append(colOverspeed).append(" INTEGER not null DEFAULT 1, ")
                        .append("datetime").append(" TIMESTAMP NOT NULL DEFAULT current_timestamp, ")
                        .append(colCustomSoundFilename).append(" STRING, ")
                        .append(colCustomSoundFilepath).append(" STRING, ")
                        .append(colProfileId).append(" INTEGER")
                        .append(");");
                String sql = sb.toString();
                db.execSQL(sql);

                // Seeds four warnings for profile 1, given in the display unit and divided by the
                // factor for storage. With a factor of 2.0, 100 is stored as 50.0 and reads back
                // as 100. Three seeds are active with overspeed 1; the last is inactive with
                // overspeed 0. Only the first has soundOn 2.
                ContentValues cv = new ContentValues();
                cv.put(colProfileId, 1);
                cv.put(colMPS, 100 / mConvFactor);
                cv.put(colActive, 1);
                cv.put(colSoundOn, 2);
                cv.put(colWarningColour, Color.parseColor("#C900FF"));
                cv.put(colOverspeed, 1);
                db.insert(TABLE_NAME, null, cv);

                cv = new ContentValues();
                cv.put(colProfileId, 1);
                cv.put(colMPS, 70 / mConvFactor);
                cv.put(colActive, 1);
                cv.put(colSoundOn, 0);
                cv.put(colWarningColour, Color.parseColor("#FF0000"));
                cv.put(colOverspeed, 1);
                db.insert(TABLE_NAME, null, cv);

                cv = new ContentValues();
                cv.put(colProfileId, 1);
                cv.put(colMPS, 50 / mConvFactor);
                cv.put(colActive, 1);
                cv.put(colSoundOn, 0);
                cv.put(colWarningColour, Color.parseColor("#FF9900"));
                cv.put(colOverspeed, 1);
                db.insert(TABLE_NAME, null, cv);

                cv = new ContentValues();
                cv.put(colProfileId, 1);
                cv.put(colMPS, 30 / mConvFactor);
                cv.put(colActive, 0);
                cv.put(colSoundOn, 0);
                cv.put(colWarningColour, Color.parseColor("#00FF00"));
                cv.put(colOverspeed, 0);
                db.insert(TABLE_NAME, null, cv);
            } catch (Exception e) {

            }
        }

        @SuppressLint("SQLiteString")
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The steps are cumulative, not exclusive: a version 3 database runs both blocks in
            // order and gains the sound columns and then profileId.
            if (oldVersion < 4) {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + colCustomSoundFilename + " STRING");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + colCustomSoundFilepath + " STRING");
            }
            if (oldVersion < 5) {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + colProfileId + " INTEGER");
                ContentValues cv = new ContentValues();
                cv.put(colProfileId, 1);
                // With no where clause, every existing row is assigned to profile 1, since rows
                // created before this column existed have no profile.
                db.update(TABLE_NAME, cv, null, null);
            }
        }
    }

    /**
     * Maps each active warning's id to its custom sound path, with an empty string when no path is
     * stored. The map is keyed by id, so the ORDER BY does not set the map's iteration order.
     */
    public HashMap<Integer, String> getAllActiveSpeedWarningCustomSounds(Integer profileId) {
        HashMap<Integer, String> speedWarnings = new HashMap<>();
        open();
        try {
            String sql = "SELECT " +
                    colSpeedWarningId + ", " +
                    colCustomSoundFilepath +
                    " FROM " + TABLE_NAME +
                    " WHERE " + colActive + " = 1 AND " +
                    colProfileId + " = " + profileId +
                    " ORDER BY " + colMPS + " desc, " + colOverspeed + " desc";
            Cursor c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
                do {
                    speedWarnings.put(Integer.valueOf(c.getInt(0)), c.getString(1) == null ? "" : c.getString(1));
                } while (c.moveToNext());
            }

            c.close();
        } catch (Exception e) {
        }
        close();
        return speedWarnings;
    }

    /**
     * Same ordering as getAllActiveSpeedWarnings but includes inactive rows and adds the "active"
     * key.
     */
    public ArrayList<HashMap<String, String>> getAllSpeedWarnings(Integer profileId) {
        ArrayList<HashMap<String, String>> speedwarnings = new ArrayList<>();
        open();
        try {
            StringBuilder sb = getAllColumns();
            sb.append(" WHERE ")
                    .append(colProfileId).append(" = ").append(profileId)
                    .append(" ORDER BY ").append(colMPS).append(" desc" + ", " + colOverspeed + " desc");
            Cursor c = db.rawQuery(sb.toString(), null);
            if (c.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("speedWarningId", c.getString(0) == null ? "" : c.getString(0));
                    // Unlike the active list, this value is display text: the rounded converted
                    // speed, a space and the unit label chosen in the constructor. It cannot be
                    // parsed back directly.
                    map.put("mps", Math.round(c.getFloat(1) * mConvFactor) + " " + mSpeedUnitString);
                    map.put("active", c.getString(2) == null ? "" : c.getString(2));
                    map.put("soundOn", c.getString(3) == null ? "" : c.getString(3));
                    map.put("warningColour", c.getString(4) == null ? "" : c.getString(4));
                    map.put("overspeed", c.getString(5) == null ? "" : c.getString(5));
                    map.put("customSoundFilename", c.getString(6) == null ? "" : c.getString(6));
                    map.put("customSoundFilepath", c.getString(7) == null ? "" : c.getString(7));
                    speedwarnings.add(map);
                } while (c.moveToNext());
            }

            c.close();
        } catch (Exception e) {
        }
        close();
        return speedwarnings;
    }

    /**
     * Builds only the helper and leaves the unit label and conversion factor at their field
     * defaults.
     */
    SpeedWarningDatabase(Context c) {
        dbHelper = new DbHelper(c);
    }
}
