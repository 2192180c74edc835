/*
 * Keeps display-app profiles in one SQLite table, one row per profile, and moves their values
 * between that table and the static fields of Preferences. The inner DbHelper creates the table
 * with a seed row of id 1 and brings older schemas forward by adding columns and filling them for
 * every row. Every data method opens the database through the helper, runs one operation on the
 * shared db field and closes the helper again, so db is usable only between those calls.
 * loadProfileFromDatabase copies a row into Preferences and saves them,
 * updateProfileFromPreferences writes them back, and most failures are caught and reported as -1,
 * an empty result or no change.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.belriro.android.digihudpro.constants.constantValues;
import org.belriro.android.digihudpro.constants.defaultValues;
import org.belriro.android.digihudpro.helpers.Preferences;
import org.belriro.android.digihudpro.helpers.screen;

public class ProfilesDatabase {
	/**
	 * Pattern "##0.00" prints at least one integer digit and exactly two decimals, so 123.4
	 * becomes "123.40" and 0.5 becomes "0.50". Only getAllProfiles uses it, to format the odometer
	 * column after unit conversion.
	 */
	private final DecimalFormat twoDP = new DecimalFormat("##0.00");
	
	/**
	 * Kept only so loadProfileFromDatabase can hand it to Preferences.Save; the helper receives
	 * the same context in the constructor.
	 */
	private final Context mContext;
	/**
	 * Reassigned by every open() call and not cleared by close(), so after close() it still refers
	 * to a closed database. Each data method calls open() before touching it, and a new method
	 * must do the same or it will reach a closed handle.
	 */
	private SQLiteDatabase db;
	/**
	 * One helper per instance; close() closes it, and the next open() reopens the same file
	 * through it.
	 */
	private final DbHelper dbHelper;
	private final String DATABASE_NAME = "profiles.db";
	
	/**
	 * The helper compares this with the version stored in the file. Raising it needs a new
	 * "oldVersion < N" branch in onUpgrade, and a new column must also be added to the CREATE
	 * statement, defaultValues, selectAllColumns, duplicateProfile, loadProfileFromDatabase and
	 * updateProfileFromPreferences so that fresh and upgraded installs end up with the same
	 * columns.
	 */
	private final int DBVERSION = 17;
	
	private final String TABLE_NAME = "ProfileData";
	/**
	 * Each of these strings is a literal SQL column name. The id, name, description and odometer
	 * names also serve as keys in the HashMaps that addProfile, updateProfile and getAllProfiles
	 * exchange with callers, so changing one changes both the schema and the map contract.
	 */
	private final String colProfileId = "ProfileId";
	private final String colProfileName = "ProfileName";
	private final String colProfileDescription = "ProfileDescription";
	private final String colDateCreated = "DateCreated";
	private final String colAnalyticsOptOutPref = "AnalyticsOptOutPref";
	private final String colDayBrightness = "DayBrightness";
	private final String colPaused = "Paused";
	private final String colNightBrightness = "NightBrightness";
	private final String colUseDeviceBrightness = "UseDeviceBrightness";
	private final String colHUDMode = "HUDMode";
	private final String colOrientation = "Orientation";
	private final String colRotationLocked = "RotationLocked";
	private final String colSpeedUnit = "SpeedUnit";
	private final String colFilterColour = "FilterColour";
	private final String colFilterDayColour = "FilterDayColour";
	private final String colFilterNightColour = "FilterNightColour";
	private final String colCustomColour1 = "CustomColour1";
	private final String colCustomColour2 = "CustomColour2";
	private final String colCustomColour3 = "CustomColour3";
	private final String colCustomColour4 = "CustomColour4";
	private final String colCustomColour5 = "CustomColour5";
	private final String colCustomColour6 = "CustomColour6";
	private final String colCustomColour7 = "CustomColour7";
	private final String colCustomColour8 = "CustomColour8";
	private final String colCustomColour9 = "CustomColour9";
	private final String colCustomColour10 = "CustomColour10";
	private final String colScreenFilterColour = "ScreenFilterColour";
	private final String colScreenFilterDayColour = "ScreenFilterDayColour";
	private final String colScreenFilterNightColour = "ScreenFilterNightColour";
	private final String colCustomScreenColour1 = "CustomScreenColour1";
	private final String colCustomScreenColour2 = "CustomScreenColour2";
	private final String colCustomScreenColour3 = "CustomScreenColour3";
	private final String colCustomScreenColour4 = "CustomScreenColour4";
	private final String colCustomScreenColour5 = "CustomScreenColour5";
	private final String colCustomScreenColour6 = "CustomScreenColour6";
	private final String colCustomScreenColour7 = "CustomScreenColour7";
	private final String colCustomScreenColour8 = "CustomScreenColour8";
	private final String colCustomScreenColour9 = "CustomScreenColour9";
	private final String colCustomScreenColour10 = "CustomScreenColour10";
	/**
	 * Stored as REAL; getAllProfiles divides it by a unit constant for display, and
	 * duplicateProfile zeroes it when statistics are reset.
	 */
	private final String colOdometerReading = "OdometerReading";
	private final String colAltitudeReading = "AltitudeReading";
	private final String colAllTimeVMax = "AllTimeVMax";
	private final String colDistanceConvFactor = "DistanceConvFactor";
	private final String colVMax = "VMax";
	private final String colTripDistance = "TripDistance";
	private final String colTripDistance2 = "TripDistance2";
	private final String colTripDistance3 = "TripDistance3";
	private final String colTripID = "TripID";
	private final String colRunningDistance = "RunningDistance";
	private final String colRunningMillis = "RunningMillis";
	private final String colLatestTime = "LatestTime";
	private final String colAverageSpeed = "AverageSpeed";
	private final String colMovingAverage = "MovingAverage";
	private final String colCurrentSpeed = "CurrentSpeed";
	/**
	 * From here the show columns are INTEGER flags holding 1 or 0, written from Java booleans and
	 * read back by comparing with 1.
	 */
	private final String colShowPauseResetPref = "showPauseResetPref";
	private final String colShowClockPref = "showClockPref";
	private final String colShowClockSecondsPref = "showClockSecondsPref";
	private final String colShowTripPref = "showTripPref";
	private final String colShowTripLeadingZerosPref = "showTripLeadingZerosPref";
	private final String colShowCompassPref = "showCompassPref";
	private final String colShowAltimeterPref = "showAltimeterPref";
	private final String colShowMaxPref = "showMaxPref";
	private final String colShowAvePref = "showAvePref";
	private final String colShowLogRecordPref = "showLogRecordPref";
	/**
	 * The define columns are declared STRING and hold digit strings such as "0", "1" or "2".
	 */
	private final String colDefineSatelliteIcon = "defineSatelliteIcon";
	private final String colDefineBatteryBarIcon = "defineBatteryBarIcon";
	private final String colDefineNumberAlignment = "defineNumberAlignment";
	private final String colDefineTripPrecision = "defineTripPrecision";
	private final String colDefineMaxPrecision = "defineMaxPrecision";
	private final String colDefineAvgPrecision = "defineAvgPrecision";
	private final String colDefineTripCapacity = "defineTripCapacity";
	private final String colShowSegmentGlowPref = "showSegmentGlowPref";
	private final String colWarningPersists = "WarningPersists";
	private final String colLogging = "Logging";
	private final String colSpeedOffsetPC = "SpeedOffsetPC";
	private final String colLitespeedMode = "LitespeedModeEnabled";
	private final String colLitespeedThreshold = "LitespeedThreshold";
	private final String colSpeedTouchMode = "SpeedTouchMode";
	private final String colSpeedTouchThreshold = "SpeedTouchThreshold";
	private final String colLastLocationLat = "LastLocationLat";
	private final String colLastLocationLong = "LastLocationLong";
	private final String colDayNightAuto = "DayNightAuto";
	private final String colBearing = "Bearing";
	/**
	 * The table column is named by this exact string, and lookups such as getColumnIndexOrThrow
	 * use it as it stands; onUpgrade never renames columns, so changing the string would break
	 * reads on existing databases.
	 */
	private final String colTouchMenuEnabledPref = "ouchMenuEnabledPref";
	private final String colSpeedPrecisionEnabled = "SpeedPrecisionEnabled";
	private final String colMovingAveragePref = "MovingAveragePref";
	private final String colShowTimer = "ShowTimer";
	private final String colShowOdometer = "ShowOdometer";
	private final String colSpeedWarningsOffOverride = "SpeedWarningsOffOverride";
	private final String colGoogleMapTrafficEnabled = "GoogleMapTrafficEnabled";
	private final String colGoogleMapType = "GoogleMapType";
	private final String colDefineScreenMode = "DefineScreenMode";
	private final String colShowBatPref = "ShowBatPref";
	private final String colConvFactor = "ConvFactor";
	private final String colTitleBarTransparencyIndex = "TitleBarTransparencyIndex";
	private final String colWindowTransparencyIndex = "WindowTransparencyIndex";
	private final String colFloatWidth = "FloatWidth";
	private final String colFloatHeight = "FloatHeight";
	private final String colFloatX = "FloatX";
	private final String colFloatY = "FloatY";
	/**
	 * Holds the string form of Preferences.ScreenMode; it is a separate column from
	 * DefineScreenMode.
	 */
	private final String colScreenMode = "ScreenMode";
	private final String colLoggingIntervalSeconds = "LoggingIntervalSeconds";
	/**
	 * Being public, this name can be read from outside the class, for example as the columnName
	 * argument of updateProfileColumn; all the other column names are private.
	 */
	public final String colRouteId = "RouteId";
	private final String colFontIndicator = "FontIndicator";
	private final String colShowConfirmationPref = "showConfirmationPref";
	private final String colShowPinPref = "showPinPref";
	private final String colShowProfilePref = "showProfilePref";
	private final String colShowFontPref = "showFontPref";
	private final String colShowDayNightPref = "showDayNightPref";
	private final String colShowSpeedlockPref = "showSpeedlockPref";
	private final String colShowSpeedWarningPref = "showSpeedWarningPref";
	private final String colShowGPSDialogPref = "showGPSDialogPref";
	private final String colShowOdometerLeadingZerosPref = "showOdometerLeadingZerosPref";
	private final String colElapsedTimeMillis = "ElapsedTimeMillis";
	private final String colPowerOnConnectedPref = "PowerOnConnectedPref";
	private final String colPowerOffDisconnectedPref = "PowerOffDisconnectedPref";
	private final String colAlwaysShowThreeSpeedDigits = "AlwaysShowThreeSpeedDigits";
	
	/**
	 * Building the helper does not touch the file; the database is created or upgraded only on the
	 * first getWritableDatabase call inside open().
	 */
	public ProfilesDatabase(Context c) {
		dbHelper = new DbHelper(c);
		mContext = c;
	}
	
	/**
	 * A non-static inner class, so its SQL can use the outer instance's table and column name
	 * fields directly.
	 */
	private class DbHelper extends SQLiteOpenHelper {
		
	    DbHelper(Context c) {
	        // No cursor factory is passed, so the default one is used. On getWritableDatabase the
	        // helper calls onCreate for a missing database or onUpgrade when the stored version is
	        // lower than DBVERSION.
	        super(c, DATABASE_NAME, null, DBVERSION);
	    }

	    /**
	     * Column types named STRING fall under SQLite's NUMERIC affinity, not TEXT, which is what
	     * this lint suppression concerns. A digit string such as "1" put into a define column is
	     * stored as the integer 1 and read back by getString as "1", while text such as "a_" or
	     * "day" stays text.
	     */
	    @SuppressLint("SQLiteString")
		@Override
	    public void onCreate(SQLiteDatabase db) {
	    	// Readers find columns by name, so the order here need not match the order in which
	    	// onUpgrade appends columns on older installs. A new install gets every column at once
	    	// and skips onUpgrade entirely, which is why this list must already contain every
	    	// column the upgrade branches add.
	    	String INSERT = "CREATE TABLE " + TABLE_NAME + " ("+
				    			colProfileId + " INTEGER primary key AUTOINCREMENT NOT NULL,"+
				    			colProfileName + " STRING,"+
				    			colProfileDescription + " STRING,"+
				    			colDateCreated + " REAL,"+
				    			colAnalyticsOptOutPref + " INTEGER,"+
				    			colDayBrightness + " REAL,"+
				    			colNightBrightness + " REAL,"+
				    			colPaused + " INTEGER,"+
				    			colUseDeviceBrightness + " INTEGER,"+
				    			colOrientation + " INTEGER,"+
				    			colRotationLocked + " INTEGER,"+
				    			colHUDMode + " INTEGER,"+
				    			colSpeedUnit + " INTEGER,"+
				    			colFilterColour + " INTEGER,"+
				    			colFilterDayColour + " INTEGER,"+
				    			colFilterNightColour + " INTEGER,"+
				    			colCustomColour1 + " INTEGER,"+
				    			colCustomColour2 + " INTEGER,"+
				    			colCustomColour3 + " INTEGER,"+
				    			colCustomColour4 + " INTEGER,"+
				    			colCustomColour5 + " INTEGER,"+
				    			colCustomColour6 + " INTEGER,"+
				    			colCustomColour7 + " INTEGER,"+
				    			colCustomColour8 + " INTEGER,"+
				    			colCustomColour9 + " INTEGER,"+
				    			colCustomColour10 + " INTEGER,"+
				    			colScreenFilterColour + " INTEGER,"+
				    			colScreenFilterDayColour + " INTEGER,"+
				    			colScreenFilterNightColour + " INTEGER,"+
				    			colCustomScreenColour1 + " INTEGER,"+
				    			colCustomScreenColour2 + " INTEGER,"+
				    			colCustomScreenColour3 + " INTEGER,"+
				    			colCustomScreenColour4 + " INTEGER,"+
				    			colCustomScreenColour5 + " INTEGER,"+
				    			colCustomScreenColour6 + " INTEGER,"+
				    			colCustomScreenColour7 + " INTEGER,"+
				    			colCustomScreenColour8 + " INTEGER,"+
				    			colCustomScreenColour9 + " INTEGER,"+
				    			colCustomScreenColour10 + " INTEGER,"+
				    			colOdometerReading + " REAL,"+
				    			colAltitudeReading + " INTEGER,"+
				    			colAllTimeVMax + " REAL,"+
				    			colDistanceConvFactor + " REAL,"+
				    			colTripDistance + " REAL,"+
				    			colTripDistance2 + " REAL,"+
				    			colTripDistance3 + " REAL,"+
				    			colTripID + " INTEGER,"+
				    			colRunningDistance + " REAL,"+
				    			colCurrentSpeed + " REAL,"+
				    			colAverageSpeed + " REAL,"+
				    			colMovingAverage + " INTEGER,"+
				    			colVMax + " REAL,"+
				    			colRunningMillis + " REAL,"+
				    			colLatestTime + " REAL,"+
				    			colShowPauseResetPref + " INTEGER,"+
				    			colShowClockPref + " INTEGER,"+
				    			colShowClockSecondsPref + " INTEGER,"+
				    			colShowTripPref + " INTEGER,"+
				    			colShowTripLeadingZerosPref + " INTEGER,"+
				    			colShowCompassPref + " INTEGER,"+
				    			colShowAltimeterPref + " INTEGER,"+
				    			colShowMaxPref + " INTEGER,"+
				    			colShowAvePref + " INTEGER,"+
				    			colShowLogRecordPref + " INTEGER,"+
				    			colDefineSatelliteIcon + " STRING,"+
				    			colDefineBatteryBarIcon + " STRING,"+
				    			colDefineNumberAlignment + " STRING,"+
				    			colDefineTripPrecision + " STRING,"+
				    			colDefineMaxPrecision + " STRING,"+
				    			colDefineAvgPrecision + " STRING,"+
				    			colDefineTripCapacity + " STRING,"+
				    			colShowSegmentGlowPref + " INTEGER,"+
				    			colWarningPersists + " INTEGER,"+
				    			colLogging + " INTEGER,"+
				    			colSpeedOffsetPC + " REAL,"+
				    			colLitespeedMode + " INTEGER,"+
				    			colLitespeedThreshold + " REAL,"+
				    			colSpeedTouchMode + " INTEGER,"+
				    			colSpeedTouchThreshold + " REAL,"+
				    			colLastLocationLat + " REAL,"+
				    			colLastLocationLong + " REAL,"+
				    			colDayNightAuto + " STRING,"+
				    			colBearing + " REAL,"+
				    			colTouchMenuEnabledPref + " INTEGER,"+
				    			colSpeedPrecisionEnabled + " INTEGER,"+
				    			colMovingAveragePref + " INTEGER,"+
				    			colShowTimer + " INTEGER,"+
				    			colShowOdometer + " INTEGER,"+
				    			colSpeedWarningsOffOverride + " INTEGER,"+
				    			colGoogleMapTrafficEnabled + " INTEGER,"+
				    			colGoogleMapType + " INTEGER,"+
				    			colDefineScreenMode + " INTEGER,"+
				    			colShowBatPref + " INTEGER,"+
				    			colConvFactor + " REAL,"+
				    			colTitleBarTransparencyIndex + " INTEGER,"+
				    			colWindowTransparencyIndex + " INTEGER,"+
				    			colFloatWidth + " INTEGER,"+
				    			colFloatHeight + " INTEGER,"+
				    			colFloatX + " INTEGER,"+
				    			colFloatY + " INTEGER,"+
				    			colScreenMode + " STRING,"+
				    			colLoggingIntervalSeconds + " INTEGER,"+
				    			colRouteId + " INTEGER,"+
				    			colFontIndicator + " STRING,"+
				    			colShowConfirmationPref + " INTEGER,"+
				    			colShowPinPref + " INTEGER,"+
				    			colShowProfilePref + " INTEGER,"+
				    			colShowFontPref + " INTEGER,"+
				    			colShowDayNightPref + " INTEGER,"+
				    			colShowSpeedlockPref + " INTEGER,"+
				    			colShowSpeedWarningPref + " INTEGER,"+
				    			colShowGPSDialogPref + " INTEGER,"+
				    			colShowOdometerLeadingZerosPref + " INTEGER,"+
				    			colElapsedTimeMillis + " REAL,"+
				    			colPowerOnConnectedPref + " INTEGER,"+
				    			colPowerOffDisconnectedPref + " INTEGER,"+
				    			colAlwaysShowThreeSpeedDigits + " INTEGER"+
						      ");";
		    // Any failure here is swallowed: a failed CREATE leaves the file without the table,
		    // and later queries then fail inside their own error handling.
		    try {
		    	db.execSQL(INSERT);
		    	ContentValues cv = new ContentValues();
	    		// The first profile is inserted with id 1 explicitly. It gets only its id, name
	    		// and creation time, and every other column stays NULL until the profile is reset
	    		// or written from Preferences.
	    		cv.put(colProfileId, 1);
	    		cv.put(colProfileName, Preferences.ProfileName);
	    		// Creation time is stored as epoch milliseconds in a REAL column.
	    		cv.put(colDateCreated, System.currentTimeMillis());
	    		db.insert(TABLE_NAME, null, cv);
			} catch (Exception e) {}
	    }

	    //Check the database version number and upgrade if necessary
	    @SuppressLint("SQLiteString")
		@Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		    // Branches are cumulative: every branch whose bound exceeds oldVersion runs, in order.
		    // Upgrading from version 3 to 17 runs the branches for 4, 5, 6, 8, 9, 10, 11, 12, 13,
		    // 15, 16 and 17. Each branch has its own try, so a failure such as an ALTER on a
		    // column that already exists skips only the rest of that branch, and the next branch
		    // still runs.
		    if (oldVersion < 2) {
		    	try {
			    	db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + colLoggingIntervalSeconds + " INTEGER");
			    	ContentValues cv = new ContentValues();
					// A null where clause updates every existing row. The string "10" lands in an
					// INTEGER column, so SQLite's affinity stores it as the integer 10.
					cv.put(colLoggingIntervalSeconds, "10");
					db.update(TABLE_NAME, cv, null, null);
		    	} catch (Exception ex) {}
		    }
		    if (oldVersion < 3) {
		    	try {
			    	db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + colRouteId + " INTEGER");
			    	ContentValues cv = new ContentValues();
					// Each profile gets the route id currently held in Preferences, not a value of
					// its own.
					cv.put(colRouteId, Preferences.RouteId);
					db.update(TABLE_NAME, cv, null, null);
		    	} catch (Exception ex) {}
		    }
		    if (oldVersion < 4) {
		    	try {
			    	StringBuilder sb = new StringBuilder();
			    	// Within this branch a failed ALTER skips the remaining ALTERs and the update
			    	// below; the setLength(0) calls empty the builder between statements so each
			    	// one is built from scratch.
			    	sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(colScreenFilterColour).append(" INTEGER");
			    	db.execSQL(sb.toString());
			    	sb.setLength(0);
			    	sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(colScreenFilterDayColour).append(" INTEGER");
			    	db.execSQL(sb.toString());
			    	sb.setLength(0);
			    	sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(colScreenFilterNightColour).append(" INTEGER");
			    	db.execSQL(sb.toString());
			    	sb.setLength(0);
			    	sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(colCustomScreenColour1).append(" INTEGER");
			    	db.execSQL(sb.toString());
			    	sb.setLength(0);
			    	sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(colCustomScreenColour2).append(" INTEGER");
			    	db.execSQL(sb.toString());
			    	sb.setLength(0);
			    	sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(colCustomScreenColour3).append(" INTEGER");
			    	db.execSQL(sb.toString());
			    	sb.setLength(0);
			    	sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(colCustomScreenColour4).append(" INTEGER");
			    	db.execSQL(sb.toString());
			    	sb.setLength(0);
			    	sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(colCustomScreenColour5).append(" INTEGER");
			    	db.execSQL(sb.toString());
			    	sb.setLength(0);
			    	sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(colCustomScreenColour6).append(" INTEGER");
			    	db.execSQL(sb.toString());
			    	sb.setLength(0);
			    	sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(colCustomScreenColour7).append(" INTEGER");
			    	db.execSQL(sb.toString());
			    	sb.setLength(0);
			    	sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(colCustomScreenColour8).append(" INTEGER");
			    	db.execSQL(sb.toString());
			    	sb.setLength(0);
			    	sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(colCustomScreenColour9).append(" INTEGER");
			    	db.execSQL(sb.toString());
			    	sb.setLength(0);
			    	sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(colCustomScreenColour10).append(" INTEGER");
			    	db.execSQL(sb.toString());
			    	ContentValues cv = new ContentValues();
					cv.put(colScreenFilterColour, defaultValues.screenFilterColour);
					cv.put(colScreenFilterDayColour, defaultValues.screenFilterDayColour);
					cv.put(colScreenFilterNightColour, defaultValues.screenFilterNightColour);
					cv.put(colCustomScreenColour1, defaultValues.customScreenColour1);
					cv.put(colCustomScreenColour2, defaultValues.customScreenColour2);
					cv.put(colCustomScreenColour3, defaultValues.customScreenColour3);
					cv.put(colCustomScreenColour4, defaultValues.customScreenColour4);
					cv.put(colCustomScreenColour5, defaultValues.customScreenColour5);
					cv.put(colCustomScreenColour6, defaultValues.customScreenColour6);
					cv.put(colCustomScreenColour7, defaultValues.customScreenColour7);
					cv.put(colCustomScreenColour8, defaultValues.customScreenColour8);
					cv.put(colCustomScreenColour9, defaultValues.customScreenColour9);
					cv.put(colCustomScreenColour10, defaultValues.customScreenColour10);
					// Fills the thirteen new colour columns of every row with the same defaults
					// that defaultValues uses for new profiles.
					db.update(TABLE_NAME, cv, null, null);
		    	} catch (Exception ex) {}
		    }
		    if (oldVersion < 5) {
		    	try {
			    	db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + colShowAltimeterPref + " INTEGER");
			    	ContentValues cv = new ContentValues();
					// A Boolean in ContentValues is stored as 1 or 0, which
					// loadProfileFromDatabase turns back into a boolean by comparing with 1. Every
					// row gets the in-memory preference as it stands at upgrade time.
					cv.put(colShowAltimeterPref, Preferences.ShowAltimeterPref);
					db.update(TABLE_NAME, cv, null, null);
		    	} catch (Exception ex) {}
		    }
		    if (oldVersion < 6) {
		    	try {
			    	db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + colShowClockSecondsPref + " INTEGER");
			    	ContentValues cv = new ContentValues();
					cv.put(colShowClockSecondsPref, Preferences.ShowClockSecondsPref);
					db.update(TABLE_NAME, cv, null, null);
		    	} catch (Exception ex) {}
		    }
		    if (oldVersion < 8) {
		    	try {
			    	db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + colFontIndicator + " STRING");
			    	ContentValues cv = new ContentValues();
					cv.put(colFontIndicator, Preferences.FontIndicator);
					db.update(TABLE_NAME, cv, null, null);
		    	} catch (Exception ex) {}
		    }		
		    if (oldVersion < 9) {
		    	try {
		    		db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + colShowConfirmationPref + " INTEGER");
			    	ContentValues cv = new ContentValues();
					cv.put(colShowConfirmationPref, Preferences.ShowConfirmationPref);
					db.update(TABLE_NAME, cv, null, null);
		    	} catch (Exception ex) {}
		    }
		    // This branch only adds the six columns; their values are written by the next branch.
		    // Any oldVersion below 10 is also below 11, so both run in the same upgrade, and a
		    // database at exactly 10 runs only the filling branch.
		    if (oldVersion < 10) {
		    	try {
		    		StringBuilder sb = new StringBuilder();
		    		sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(colShowPinPref).append(" INTEGER");
		    		db.execSQL(sb.toString());
		    		sb.setLength(0);
		    		sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(colShowProfilePref).append(" INTEGER");
			    	db.execSQL(sb.toString());
			    	sb.setLength(0);
			    	sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(colShowFontPref).append(" INTEGER");
			    	db.execSQL(sb.toString());
			    	sb.setLength(0);
			    	sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(colShowDayNightPref).append(" INTEGER");
			    	db.execSQL(sb.toString());
			    	sb.setLength(0);
			    	sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(colShowSpeedlockPref).append(" INTEGER");
			    	db.execSQL(sb.toString());
			    	sb.setLength(0);
			    	sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(colShowSpeedWarningPref).append(" INTEGER");
			    	db.execSQL(sb.toString());
			    	sb.setLength(0);
		    	} catch (Exception ex) {}
		    }
		    if (oldVersion < 11) {
		    	try {
		    		StringBuilder sb = new StringBuilder();
		    		sb.append("UPDATE ").append(TABLE_NAME).append(" SET ");
		    		// Booleans are written into the SQL text as the literals 1 or 0, so no quoting
		    		// or bound arguments are needed. With no WHERE clause the statement sets every
		    		// row.
		    		sb.append(colShowPinPref).append(" = ").append(Preferences.ShowPinPref ? 1 : 0).append(", ");
		    		sb.append(colShowProfilePref).append(" = ").append(Preferences.ShowProfilePref ? 1 : 0).append(", ");
		    		sb.append(colShowFontPref).append(" = ").append(Preferences.ShowFontPref ? 1 : 0).append(", ");
		    		sb.append(colShowDayNightPref).append(" = ").append(Preferences.ShowDayNightPref ? 1 : 0).append(", ");
		    		sb.append(colShowSpeedlockPref).append(" = ").append(Preferences.ShowSpeedlockPref ? 1 : 0).append(", ");
		    		sb.append(colShowSpeedWarningPref).append(" = ").append(Preferences.ShowSpeedWarningPref ? 1 : 0);
	    			db.execSQL(sb.toString());
		    		sb.setLength(0);
			    } catch (Exception ex) {}
		    }
		    if (oldVersion < 12) {
		    	try {
		    		db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + colShowGPSDialogPref + " INTEGER");
			    	ContentValues cv = new ContentValues();
					cv.put(colShowGPSDialogPref, Preferences.ShowGPSDialogPref);
					db.update(TABLE_NAME, cv, null, null);
		    	} catch (Exception ex) {}
		    }
		    if (oldVersion < 13) {
		    	try {
		    		db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + colShowOdometerLeadingZerosPref + " INTEGER");
			    	ContentValues cv = new ContentValues();
					cv.put(colShowOdometerLeadingZerosPref, Preferences.ShowOdometerLeadingZerosPref);
					db.update(TABLE_NAME, cv, null, null);
		    	} catch (Exception ex) {}
		    }
		    if (oldVersion < 15) {
		    	try {
		    		db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + colElapsedTimeMillis + " REAL");
			    	ContentValues cv = new ContentValues();
					// Elapsed time starts at zero for every existing profile.
					cv.put(colElapsedTimeMillis, 0.0f);
					db.update(TABLE_NAME, cv, null, null);
		    	} catch (Exception ex) {}
		    }
		    if (oldVersion < 16) {
		    	try {
		    		StringBuilder sb = new StringBuilder();
		    		sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(colPowerOnConnectedPref).append(" INTEGER");
		    		db.execSQL(sb.toString());
		    		sb.setLength(0);
		    		sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(colPowerOffDisconnectedPref).append(" INTEGER");
		    		db.execSQL(sb.toString());
		    		sb.setLength(0);
			    	ContentValues cv = new ContentValues();
					// Both power preferences are booleans taken from Preferences and stored as 1
					// or 0 on every row.
					cv.put(colPowerOnConnectedPref, Preferences.Start_PowerConnected);
					cv.put(colPowerOffDisconnectedPref, Preferences.Stop_PowerDisconnected);
					db.update(TABLE_NAME, cv, null, null);
		    	} catch (Exception ex) {}
		    }
		    if (oldVersion < 17) {
		    	try {
		    		StringBuilder sb = new StringBuilder();
		    		sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(colAlwaysShowThreeSpeedDigits).append(" INTEGER");
		    		db.execSQL(sb.toString());
		    		sb.setLength(0);
			    	ContentValues cv = new ContentValues();
					// Same pattern as the earlier branches: the column is added, then every row
					// gets the current in-memory value.
					cv.put(colAlwaysShowThreeSpeedDigits, Preferences.AlwaysShowThreeSpeedDigits);
					db.update(TABLE_NAME, cv, null, null);
		    	} catch (Exception ex) {}
		    }
	    }
	}
	
	/**
	 * Returns values for every column except ProfileId, ProfileName, ProfileDescription and
	 * DateCreated. addProfile adds those itself before inserting. resetProfile updates with this
	 * set, so a reset keeps a profile's id, name, description and creation time while settings and
	 * statistics return to defaults. Booleans are put as true or false and stored as 1 or 0.
	 */
	private ContentValues defaultValues() {
		ContentValues cv = new ContentValues();
		try {
			// This column is set to true here and in updateProfileFromPreferences, and
			// loadProfileFromDatabase never reads it back into Preferences.
			cv.put(colAnalyticsOptOutPref, true);
			cv.put(colDayBrightness, defaultValues.dayBrightness);
			cv.put(colNightBrightness, defaultValues.nightBrightness);
			cv.put(colPaused, false);
			cv.put(colUseDeviceBrightness, false);
			// Orientation, TripID and RouteId start at the literal integer 1 rather than at a
			// value taken from the defaultValues constants.
			cv.put(colOrientation, 1);
			cv.put(colRotationLocked, false);
			cv.put(colHUDMode, false);
			cv.put(colSpeedUnit, defaultValues.speedUnit);
			cv.put(colFilterColour, defaultValues.filterColour);
			cv.put(colFilterDayColour, defaultValues.filterDayColour);
			cv.put(colFilterNightColour, defaultValues.filterNightColour);
			cv.put(colCustomColour1, defaultValues.customColour1);
			cv.put(colCustomColour2, defaultValues.customColour2);
			cv.put(colCustomColour3, defaultValues.customColour3);
			cv.put(colCustomColour4, defaultValues.customColour4);
			cv.put(colCustomColour5, defaultValues.customColour5);
			cv.put(colCustomColour6, defaultValues.customColour6);
			cv.put(colCustomColour7, defaultValues.customColour7);
			cv.put(colCustomColour8, defaultValues.customColour8);
			cv.put(colCustomColour9, defaultValues.customColour9);
			cv.put(colCustomColour10, defaultValues.customColour10);
			cv.put(colScreenFilterColour, defaultValues.screenFilterColour);
			cv.put(colScreenFilterDayColour, defaultValues.screenFilterDayColour);
			cv.put(colScreenFilterNightColour, defaultValues.screenFilterNightColour);
			cv.put(colCustomScreenColour1, defaultValues.customScreenColour1);
			cv.put(colCustomScreenColour2, defaultValues.customScreenColour2);
			cv.put(colCustomScreenColour3, defaultValues.customScreenColour3);
			cv.put(colCustomScreenColour4, defaultValues.customScreenColour4);
			cv.put(colCustomScreenColour5, defaultValues.customScreenColour5);
			cv.put(colCustomScreenColour6, defaultValues.customScreenColour6);
			cv.put(colCustomScreenColour7, defaultValues.customScreenColour7);
			cv.put(colCustomScreenColour8, defaultValues.customScreenColour8);
			cv.put(colCustomScreenColour9, defaultValues.customScreenColour9);
			cv.put(colCustomScreenColour10, defaultValues.customScreenColour10);
			cv.put(colOdometerReading, 0.0);
			// Altitude is written as 0 here, in duplicateProfile and in
			// updateProfileFromPreferences, and is never read into Preferences. The float 0.0 goes
			// into an INTEGER column and is stored as 0.
			cv.put(colAltitudeReading, 0.0f);
			cv.put(colAllTimeVMax, 0.0f);
			cv.put(colDistanceConvFactor, defaultValues.distanceConvFactor);
			cv.put(colTripDistance, 0.0f);
			cv.put(colTripDistance2, 0.0f);
			cv.put(colTripDistance3, 0.0f);
			cv.put(colTripID, 1);
			cv.put(colRunningDistance, 0.0f);
			cv.put(colCurrentSpeed, 0.0f);
			cv.put(colAverageSpeed, 0.0f);
			cv.put(colMovingAverage, false);
			cv.put(colVMax, 0.0f);
			cv.put(colRunningMillis, 0.0f);
			// LatestTime is the one time column given a named default here; duplicateProfile
			// copies it even when statistics are reset.
			cv.put(colLatestTime, defaultValues.latestTime);
			cv.put(colShowPauseResetPref, true);
			cv.put(colShowClockPref, true);
			cv.put(colShowClockSecondsPref, true);
			cv.put(colShowTripPref, true);
			cv.put(colShowTripLeadingZerosPref, false);
			cv.put(colShowCompassPref, true);
			cv.put(colShowAltimeterPref, true);
			cv.put(colShowMaxPref, true);
			cv.put(colShowAvePref, true);
			cv.put(colShowLogRecordPref, true);
			// The define columns hold digit strings; under the STRING column type they are stored
			// as numbers and read back as the same digits, e.g. "2" for the number alignment.
			cv.put(colDefineSatelliteIcon, "1");
			cv.put(colDefineBatteryBarIcon, "1");
			cv.put(colDefineNumberAlignment, "2");
			cv.put(colDefineTripPrecision, "0");
			cv.put(colDefineMaxPrecision, "0");
			cv.put(colDefineAvgPrecision, "0");
			cv.put(colDefineTripCapacity, "0");
			cv.put(colShowSegmentGlowPref, false);
			cv.put(colWarningPersists, false);
			cv.put(colLogging, false);
			cv.put(colSpeedOffsetPC, 0.0f);
			cv.put(colLitespeedMode, false);
			cv.put(colLitespeedThreshold, defaultValues.litespeedThreshold);
			cv.put(colSpeedTouchMode, false);
			cv.put(colSpeedTouchThreshold, defaultValues.speedTouchThreshold);
			cv.put(colLastLocationLat, 0.0f);
			cv.put(colLastLocationLong, 0.0f);
			// DayNightAuto starts as the text "day"; loadProfileFromDatabase turns a NULL in this
			// column into an empty string.
			cv.put(colDayNightAuto, "day");
			cv.put(colBearing, 0.0f);
			cv.put(colTouchMenuEnabledPref, true);
			cv.put(colSpeedPrecisionEnabled, false);
			cv.put(colMovingAveragePref, true);
			cv.put(colShowTimer, false);
			cv.put(colShowOdometer, false);
			cv.put(colSpeedWarningsOffOverride, false);
			cv.put(colGoogleMapTrafficEnabled, false);
			cv.put(colGoogleMapType, defaultValues.googleMapType);
			cv.put(colDefineScreenMode, "0");
			cv.put(colShowBatPref, true);
			cv.put(colConvFactor, defaultValues.convFactor);
			cv.put(colTitleBarTransparencyIndex, defaultValues.titleBarTransparencyIndex);
			cv.put(colWindowTransparencyIndex, 0);
			cv.put(colFloatWidth, 0);
			cv.put(colFloatHeight, 0);
			cv.put(colFloatX, 0);
			cv.put(colFloatY, 0);
			// The screen mode is stored by its string form and turned back into the enum with
			// screen.toMyEnum when a profile is loaded.
			cv.put(colScreenMode, defaultValues.screenMode.toString());
			// Stored as the integer 10 under the INTEGER column type, but loadProfileFromDatabase
			// reads it with getString, giving "10".
			cv.put(colLoggingIntervalSeconds, "10");
			cv.put(colRouteId, 1);
			// The font indicator is a string. Unlike most text columns, loadProfileFromDatabase
			// copies it without turning NULL into an empty string.
			cv.put(colFontIndicator, "a_");
			cv.put(colShowConfirmationPref, true);
			cv.put(colShowPinPref, true);
			cv.put(colShowProfilePref, true);
			cv.put(colShowFontPref, true);
			cv.put(colShowDayNightPref, true);
			cv.put(colShowSpeedlockPref, true);
			cv.put(colShowSpeedWarningPref, true);
			cv.put(colShowGPSDialogPref, true);
			cv.put(colShowOdometerLeadingZerosPref, false);
			cv.put(colElapsedTimeMillis, 0.0f);
			cv.put(colPowerOnConnectedPref, false);
			cv.put(colPowerOffDisconnectedPref, false);
			cv.put(colAlwaysShowThreeSpeedDigits, true);
		} catch (Exception e) {}
		// Returned even if a put threw part way, in which case it holds only the columns put
		// before the failure.
		return cv;
	}
	
	//Quick access to all columns in the table
	private StringBuilder selectAllColumns() {
		// Returns a builder rather than a string so callers can append a WHERE clause. Every
		// column read by duplicateProfile or loadProfileFromDatabase must be listed, because
		// getColumnIndexOrThrow throws IllegalArgumentException for a name missing from the
		// result. DateCreated is not selected, so neither method sees it.
		StringBuilder sb = new StringBuilder();
		try {
		sb.append("SELECT ")
		  .append(colProfileId).append(", ")
		  .append(colAnalyticsOptOutPref).append(", ")
		  .append(colDayBrightness).append(", ")
		  .append(colNightBrightness).append(", ")
		  .append(colPaused).append(", ")
		  .append(colUseDeviceBrightness).append(", ")
		  .append(colOrientation).append(", ")
		  .append(colRotationLocked).append(", ")
		  .append(colHUDMode).append(", ")
		  .append(colSpeedUnit).append(", ")
		  .append(colFilterColour).append(", ")
		  .append(colFilterDayColour).append(", ")
		  .append(colFilterNightColour).append(", ")
		  .append(colCustomColour1).append(", ")
		  .append(colCustomColour2).append(", ")
		  .append(colCustomColour3).append(", ")
		  .append(colCustomColour4).append(", ")
		  .append(colCustomColour5).append(", ")
		  .append(colCustomColour6).append(", ")
		  .append(colCustomColour7).append(", ")
		  .append(colCustomColour8).append(", ")
		  .append(colCustomColour9).append(", ")
		  .append(colCustomColour10).append(", ")
		  .append(colOdometerReading).append(", ")
		  .append(colAltitudeReading).append(", ")
		  .append(colAllTimeVMax).append(", ")
		  .append(colDistanceConvFactor).append(", ")
		  .append(colTripDistance).append(", ")
		  .append(colTripDistance2).append(", ")
		  .append(colTripDistance3).append(", ")
		  .append(colTripID).append(", ")
		  .append(colRunningDistance).append(", ")
		  .append(colCurrentSpeed).append(", ")
		  .append(colAverageSpeed).append(", ")
		  .append(colMovingAverage).append(", ")
		  .append(colVMax).append(", ")
		  .append(colRunningMillis).append(", ")
		  .append(colLatestTime).append(", ")
		  .append(colShowPauseResetPref).append(", ")
		  .append(colShowClockPref).append(", ")
		  .append(colShowClockSecondsPref).append(", ")
		  .append(colShowTripPref).append(", ")
		  .append(colShowTripLeadingZerosPref).append(", ")
		  .append(colShowCompassPref).append(", ")
		  .append(colShowAltimeterPref).append(", ")
		  .append(colShowMaxPref).append(", ")
		  .append(colShowAvePref).append(", ")
		  .append(colShowLogRecordPref).append(", ")
		  .append(colDefineSatelliteIcon).append(", ")
		  .append(colDefineBatteryBarIcon).append(", ")
		  .append(colDefineNumberAlignment).append(", ")
		  .append(colDefineTripPrecision).append(", ")
		  .append(colDefineMaxPrecision).append(", ")
		  .append(colDefineAvgPrecision).append(", ")
		  .append(colDefineTripCapacity).append(", ")
		  .append(colShowSegmentGlowPref).append(", ")
		  .append(colWarningPersists).append(", ")
		  .append(colLogging).append(", ")
		  .append(colSpeedOffsetPC).append(", ")
		  .append(colLitespeedMode).append(", ")
		  .append(colLitespeedThreshold).append(", ")
		  .append(colSpeedTouchMode).append(", ")
		  .append(colSpeedTouchThreshold).append(", ")
		  .append(colLastLocationLat).append(", ")
		  .append(colLastLocationLong).append(", ")
		  .append(colDayNightAuto).append(", ")
		  .append(colBearing).append(", ")
		  .append(colTouchMenuEnabledPref).append(", ")
		  .append(colSpeedPrecisionEnabled).append(", ")
		  .append(colMovingAveragePref).append(", ")
		  .append(colShowTimer).append(", ")
		  .append(colShowOdometer).append(", ")
		  .append(colSpeedWarningsOffOverride).append(", ")
		  .append(colGoogleMapTrafficEnabled).append(", ")
		  .append(colGoogleMapType).append(", ")
		  .append(colDefineScreenMode).append(", ")
		  .append(colShowBatPref).append(", ")
		  .append(colConvFactor).append(", ")
		  .append(colTitleBarTransparencyIndex).append(", ")
		  .append(colWindowTransparencyIndex).append(", ")
		  .append(colFloatWidth).append(", ")
		  .append(colFloatHeight).append(", ")
		  .append(colFloatX).append(", ")
		  .append(colFloatY).append(", ")
		  .append(colScreenMode).append(", ")
		  .append(colProfileName).append(", ")
		  .append(colProfileDescription).append(", ")
		  .append(colLoggingIntervalSeconds).append(", ")
		  .append(colRouteId).append(", ")
		  .append(colScreenFilterColour).append(", ")
		  .append(colScreenFilterDayColour).append(", ")
		  .append(colScreenFilterNightColour).append(", ")
		  .append(colCustomScreenColour1).append(", ")
		  .append(colCustomScreenColour2).append(", ")
		  .append(colCustomScreenColour3).append(", ")
		  .append(colCustomScreenColour4).append(", ")
		  .append(colCustomScreenColour5).append(", ")
		  .append(colCustomScreenColour6).append(", ")
		  .append(colCustomScreenColour7).append(", ")
		  .append(colCustomScreenColour8).append(", ")
		  .append(colCustomScreenColour9).append(", ")
		  .append(colCustomScreenColour10).append(", ")
		  .append(colFontIndicator).append(", ")
		  .append(colShowConfirmationPref).append(", ")
		  .append(colShowPinPref).append(", ")
		  .append(colShowProfilePref).append(", ")
		  .append(colShowFontPref).append(", ")
		  .append(colShowDayNightPref).append(", ")
		  .append(colShowSpeedlockPref).append(", ")
		  .append(colShowSpeedWarningPref).append(", ")
		  .append(colShowGPSDialogPref).append(", ")
		  .append(colShowOdometerLeadingZerosPref).append(", ")
		  .append(colElapsedTimeMillis).append(", ")
		  .append(colPowerOnConnectedPref).append(", ")
		  .append(colPowerOffDisconnectedPref).append(", ")
		  .append(colAlwaysShowThreeSpeedDigits)
		  .append(" FROM ").append(TABLE_NAME);
		} catch (Exception e) {}
		return sb;
	}
	
	//Quick access to just the basic columns in the table
	private StringBuilder selectBasicColumns() {
		// Column positions are fixed by this list: 0 id, 1 name, 2 description, 3 odometer, 4
		// speed unit, 5 distance conversion factor. getAllProfiles reads the speed unit by
		// position 4, so inserting a column before it would change which value is compared.
		StringBuilder sb = new StringBuilder();
		try {
		sb.append("SELECT ")
		  .append(colProfileId).append(", ")
		  .append(colProfileName).append(", ")
		  .append(colProfileDescription).append(", ")
		  .append(colOdometerReading).append(", ")
		  .append(colSpeedUnit).append(", ")
		  .append(colDistanceConvFactor)
		  .append(" FROM ").append(TABLE_NAME);
		} catch (Exception e) {}
		return sb;
	}
	
	//Close the database
	public void close() {
		// Closes the helper and with it the database handed out by open(); the next open() reopens
		// the file. SQLException is caught and ignored.
		try {
			dbHelper.close();
		} catch (SQLException e) {}
	}
	
	//Create a new Profile and store it on the database with default values
	public long addProfile(HashMap <String, String> profile) {
		// Returns the new row id, or -1 when the insert fails or throws. The map is keyed by
		// column names, as getAllProfiles produces them. String.valueOf turns a missing name into
		// the four-letter text "null", which is then stored as the name.
		long newId = -1;
		open();
		try {
			ContentValues cv = defaultValues();
			// profile.get returns null for a missing key; a missing description is stored as NULL,
			// which reads back as empty text.
			cv.put(colProfileName, String.valueOf(profile.get(colProfileName)));
			cv.put(colProfileDescription, profile.get(colProfileDescription));
			cv.put(colDateCreated, System.currentTimeMillis());
			// With AUTOINCREMENT, SQLite never hands out an id again after its row is deleted, so
			// ids keep rising across add, duplicate and delete.
			newId = db.insert(TABLE_NAME, null, cv);
		} catch (SQLiteException e) {}
		close();
		return newId;
	}
	
	//Create a new Profile as a duplicate of an existing one on the database
	public long duplicateProfile(int sourceProfile, boolean resetStats) {
		// Runs inside one transaction. A blank row is inserted first to obtain the new id, then
		// the source row is read and its values are written onto the blank row. If the source id
		// has no row or any step throws, the transaction rolls back and -1 is returned. With
		// resetStats the distance, speed, bearing, speed offset and elapsed-time figures start at
		// zero; other settings are copied except where noted below.
		long newId = -1;
		StringBuilder sb;
		Cursor c = null;
		open();
		db.beginTransaction();
		try {
			// Inserting with no values needs a nullColumnHack. Naming the ProfileName column makes
			// the insert a row whose name is NULL and whose id comes from AUTOINCREMENT. The name
			// is filled in by the update below.
			newId = db.insert(TABLE_NAME, colProfileName, null);
			// sourceProfile is an int, so appending it straight into the SQL yields a plain
			// number, such as "WHERE ProfileId = 7".
			sb = selectAllColumns().append(" WHERE ").append(colProfileId).append(" = ").append(sourceProfile);
			c = db.rawQuery(sb.toString(), null);
			ContentValues cv = new ContentValues();
		    // The WHERE clause matches the primary key, so the loop body runs at most once and cv
		    // ends up with that row's values.
		    if (c.moveToFirst()) {
		    	do {
					cv.put(colAnalyticsOptOutPref,c.getInt(c.getColumnIndexOrThrow(colAnalyticsOptOutPref)));					
					cv.put(colDayBrightness,c.getFloat(c.getColumnIndexOrThrow(colDayBrightness)));
					cv.put(colNightBrightness,c.getFloat(c.getColumnIndexOrThrow(colNightBrightness)));
					cv.put(colPaused,c.getInt(c.getColumnIndexOrThrow(colPaused)));
					cv.put(colUseDeviceBrightness,c.getInt(c.getColumnIndexOrThrow(colUseDeviceBrightness)));
					cv.put(colOrientation,c.getInt(c.getColumnIndexOrThrow(colOrientation)));
					cv.put(colRotationLocked,c.getInt(c.getColumnIndexOrThrow(colRotationLocked)));
					cv.put(colHUDMode,c.getInt(c.getColumnIndexOrThrow(colHUDMode)));
					cv.put(colSpeedUnit,c.getInt(c.getColumnIndexOrThrow(colSpeedUnit)));
					cv.put(colFilterColour,c.getInt(c.getColumnIndexOrThrow(colFilterColour)));
					cv.put(colFilterDayColour,c.getInt(c.getColumnIndexOrThrow(colFilterDayColour)));
					cv.put(colFilterNightColour,c.getInt(c.getColumnIndexOrThrow(colFilterNightColour)));
					cv.put(colCustomColour1,c.getInt(c.getColumnIndexOrThrow(colCustomColour1)));
					cv.put(colCustomColour2,c.getInt(c.getColumnIndexOrThrow(colCustomColour2)));
					cv.put(colCustomColour3,c.getInt(c.getColumnIndexOrThrow(colCustomColour3)));
					cv.put(colCustomColour4,c.getInt(c.getColumnIndexOrThrow(colCustomColour4)));
					cv.put(colCustomColour5,c.getInt(c.getColumnIndexOrThrow(colCustomColour5)));
					cv.put(colCustomColour6,c.getInt(c.getColumnIndexOrThrow(colCustomColour6)));
					cv.put(colCustomColour7,c.getInt(c.getColumnIndexOrThrow(colCustomColour7)));
					cv.put(colCustomColour8,c.getInt(c.getColumnIndexOrThrow(colCustomColour8)));
					cv.put(colCustomColour9,c.getInt(c.getColumnIndexOrThrow(colCustomColour9)));
					cv.put(colCustomColour10,c.getInt(c.getColumnIndexOrThrow(colCustomColour10)));
					// Each resetStats ternary picks 0 for the copy when statistics are reset and
					// the source value otherwise. For example, a source odometer of 1520.5 becomes
					// 0 in a reset copy and 1520.5 in a plain copy.
					cv.put(colOdometerReading,resetStats ? 0.0f : c.getFloat(c.getColumnIndexOrThrow(colOdometerReading)));
					cv.put(colAltitudeReading,0.0f);
					cv.put(colAllTimeVMax,resetStats ? 0.0f : c.getFloat(c.getColumnIndexOrThrow(colAllTimeVMax)));
					cv.put(colDistanceConvFactor,c.getFloat(c.getColumnIndexOrThrow(colDistanceConvFactor)));
					cv.put(colTripDistance,resetStats ? 0.0f : c.getFloat(c.getColumnIndexOrThrow(colTripDistance)));
					cv.put(colTripDistance2,resetStats ? 0.0f : c.getFloat(c.getColumnIndexOrThrow(colTripDistance2)));
					cv.put(colTripDistance3,resetStats ? 0.0f : c.getFloat(c.getColumnIndexOrThrow(colTripDistance3)));
					cv.put(colTripID,c.getInt(c.getColumnIndexOrThrow(colTripID)));
					cv.put(colRunningDistance,resetStats ? 0.0f : c.getFloat(c.getColumnIndexOrThrow(colRunningDistance)));
					cv.put(colCurrentSpeed,resetStats ? 0.0f : c.getFloat(c.getColumnIndexOrThrow(colCurrentSpeed)));
					cv.put(colAverageSpeed,resetStats ? 0.0f : c.getFloat(c.getColumnIndexOrThrow(colAverageSpeed)));
					cv.put(colVMax,resetStats ? 0.0f : c.getFloat(c.getColumnIndexOrThrow(colVMax)));
					cv.put(colRunningMillis,resetStats ? 0.0f : c.getFloat(c.getColumnIndexOrThrow(colRunningMillis)));
					// LatestTime and TripID are copied whether or not statistics are reset.
					cv.put(colLatestTime,c.getLong(c.getColumnIndexOrThrow(colLatestTime)));
					cv.put(colShowPauseResetPref,c.getInt(c.getColumnIndexOrThrow(colShowPauseResetPref)));
					cv.put(colShowClockPref,c.getInt(c.getColumnIndexOrThrow(colShowClockPref)));
					cv.put(colShowClockSecondsPref,c.getInt(c.getColumnIndexOrThrow(colShowClockSecondsPref)));
					cv.put(colShowTripPref,c.getInt(c.getColumnIndexOrThrow(colShowTripPref)));
					cv.put(colShowTripLeadingZerosPref,c.getInt(c.getColumnIndexOrThrow(colShowTripLeadingZerosPref)));
					cv.put(colShowCompassPref,c.getInt(c.getColumnIndexOrThrow(colShowCompassPref)));
					cv.put(colShowAltimeterPref,c.getInt(c.getColumnIndexOrThrow(colShowAltimeterPref)));
					cv.put(colShowMaxPref,c.getInt(c.getColumnIndexOrThrow(colShowMaxPref)));
					cv.put(colShowAvePref,c.getInt(c.getColumnIndexOrThrow(colShowAvePref)));
					cv.put(colShowLogRecordPref,c.getInt(c.getColumnIndexOrThrow(colShowLogRecordPref)));
					cv.put(colDefineSatelliteIcon,c.getString(c.getColumnIndexOrThrow(colDefineSatelliteIcon)));
					cv.put(colDefineBatteryBarIcon,c.getString(c.getColumnIndexOrThrow(colDefineBatteryBarIcon)));
					cv.put(colDefineNumberAlignment,c.getString(c.getColumnIndexOrThrow(colDefineNumberAlignment)));
					cv.put(colDefineTripPrecision,c.getString(c.getColumnIndexOrThrow(colDefineTripPrecision)));
					cv.put(colDefineMaxPrecision,c.getString(c.getColumnIndexOrThrow(colDefineMaxPrecision)));
					cv.put(colDefineAvgPrecision,c.getString(c.getColumnIndexOrThrow(colDefineAvgPrecision)));
					cv.put(colDefineTripCapacity,c.getString(c.getColumnIndexOrThrow(colDefineTripCapacity)));
					cv.put(colShowSegmentGlowPref,c.getInt(c.getColumnIndexOrThrow(colShowSegmentGlowPref)));
					cv.put(colWarningPersists,c.getInt(c.getColumnIndexOrThrow(colWarningPersists)));
					cv.put(colLogging,c.getInt(c.getColumnIndexOrThrow(colLogging)));
					cv.put(colSpeedOffsetPC,resetStats ? 0.0f : c.getFloat(c.getColumnIndexOrThrow(colSpeedOffsetPC)));
					cv.put(colLitespeedMode,c.getInt(c.getColumnIndexOrThrow(colLitespeedMode)));
					cv.put(colLitespeedThreshold,c.getFloat(c.getColumnIndexOrThrow(colLitespeedThreshold)));
					cv.put(colSpeedTouchMode,c.getInt(c.getColumnIndexOrThrow(colSpeedTouchMode)));
					cv.put(colSpeedTouchThreshold,c.getFloat(c.getColumnIndexOrThrow(colSpeedTouchThreshold)));
					cv.put(colLastLocationLat,c.getFloat(c.getColumnIndexOrThrow(colLastLocationLat)));
					cv.put(colLastLocationLong,c.getFloat(c.getColumnIndexOrThrow(colLastLocationLong)));
					cv.put(colDayNightAuto,c.getString(c.getColumnIndexOrThrow(colDayNightAuto)));
					cv.put(colBearing,resetStats ? 0.0f : c.getFloat(c.getColumnIndexOrThrow(colBearing)));
					cv.put(colTouchMenuEnabledPref,c.getInt(c.getColumnIndexOrThrow(colTouchMenuEnabledPref)));
					cv.put(colSpeedPrecisionEnabled,c.getInt(c.getColumnIndexOrThrow(colSpeedPrecisionEnabled)));
					cv.put(colMovingAveragePref,c.getInt(c.getColumnIndexOrThrow(colMovingAveragePref)));
					cv.put(colShowTimer,c.getInt(c.getColumnIndexOrThrow(colShowTimer)));
					cv.put(colShowOdometer,c.getInt(c.getColumnIndexOrThrow(colShowOdometer)));
					cv.put(colSpeedWarningsOffOverride,c.getInt(c.getColumnIndexOrThrow(colSpeedWarningsOffOverride)));
					cv.put(colGoogleMapTrafficEnabled,c.getInt(c.getColumnIndexOrThrow(colGoogleMapTrafficEnabled)));
					cv.put(colGoogleMapType,c.getInt(c.getColumnIndexOrThrow(colGoogleMapType)));
					cv.put(colDefineScreenMode,c.getString(c.getColumnIndexOrThrow(colDefineScreenMode)));
					cv.put(colShowBatPref,c.getInt(c.getColumnIndexOrThrow(colShowBatPref)));
					cv.put(colConvFactor,c.getFloat(c.getColumnIndexOrThrow(colConvFactor)));
					cv.put(colTitleBarTransparencyIndex,c.getInt(c.getColumnIndexOrThrow(colTitleBarTransparencyIndex)));
					cv.put(colWindowTransparencyIndex,c.getInt(c.getColumnIndexOrThrow(colWindowTransparencyIndex)));
					cv.put(colFloatWidth,c.getInt(c.getColumnIndexOrThrow(colFloatWidth)));
					cv.put(colFloatHeight,c.getInt(c.getColumnIndexOrThrow(colFloatHeight)));
					cv.put(colFloatX,c.getInt(c.getColumnIndexOrThrow(colFloatX)));
					cv.put(colFloatY,c.getInt(c.getColumnIndexOrThrow(colFloatY)));
					cv.put(colScreenMode,c.getString(c.getColumnIndexOrThrow(colScreenMode)));
					// The copy is renamed by prefixing "Copy of "; a NULL source name becomes
					// "Copy of null" through string concatenation. The copy's DateCreated is never
					// set, so it stays NULL.
					cv.put(colProfileName,"Copy of " + c.getString(c.getColumnIndexOrThrow(colProfileName)));
					cv.put(colProfileDescription,c.getString(c.getColumnIndexOrThrow(colProfileDescription)));
					cv.put(colLoggingIntervalSeconds,c.getInt(c.getColumnIndexOrThrow(colLoggingIntervalSeconds)));
					// The copy starts on route id 1 rather than the source's route.
					cv.put(colRouteId,1);
					cv.put(colScreenFilterColour,c.getInt(c.getColumnIndexOrThrow(colScreenFilterColour)));
					cv.put(colScreenFilterDayColour,c.getInt(c.getColumnIndexOrThrow(colScreenFilterDayColour)));
					cv.put(colScreenFilterNightColour,c.getInt(c.getColumnIndexOrThrow(colScreenFilterNightColour)));
					cv.put(colCustomScreenColour1,c.getInt(c.getColumnIndexOrThrow(colCustomScreenColour1)));
					cv.put(colCustomScreenColour2,c.getInt(c.getColumnIndexOrThrow(colCustomScreenColour2)));
					cv.put(colCustomScreenColour3,c.getInt(c.getColumnIndexOrThrow(colCustomScreenColour3)));
					cv.put(colCustomScreenColour4,c.getInt(c.getColumnIndexOrThrow(colCustomScreenColour4)));
					cv.put(colCustomScreenColour5,c.getInt(c.getColumnIndexOrThrow(colCustomScreenColour5)));
					cv.put(colCustomScreenColour6,c.getInt(c.getColumnIndexOrThrow(colCustomScreenColour6)));
					cv.put(colCustomScreenColour7,c.getInt(c.getColumnIndexOrThrow(colCustomScreenColour7)));
					cv.put(colCustomScreenColour8,c.getInt(c.getColumnIndexOrThrow(colCustomScreenColour8)));
					cv.put(colCustomScreenColour9,c.getInt(c.getColumnIndexOrThrow(colCustomScreenColour9)));
					cv.put(colCustomScreenColour10,c.getInt(c.getColumnIndexOrThrow(colCustomScreenColour10)));
					cv.put(colFontIndicator,c.getString(c.getColumnIndexOrThrow(colFontIndicator)));
					cv.put(colShowConfirmationPref,c.getInt(c.getColumnIndexOrThrow(colShowConfirmationPref)));
					cv.put(colShowPinPref,c.getInt(c.getColumnIndexOrThrow(colShowPinPref)));
					cv.put(colShowProfilePref,c.getInt(c.getColumnIndexOrThrow(colShowProfilePref)));
					cv.put(colShowFontPref,c.getInt(c.getColumnIndexOrThrow(colShowFontPref)));
					cv.put(colShowDayNightPref,c.getInt(c.getColumnIndexOrThrow(colShowDayNightPref)));
					cv.put(colShowSpeedlockPref,c.getInt(c.getColumnIndexOrThrow(colShowSpeedlockPref)));
					cv.put(colShowSpeedWarningPref,c.getInt(c.getColumnIndexOrThrow(colShowSpeedWarningPref)));
					cv.put(colShowGPSDialogPref,c.getInt(c.getColumnIndexOrThrow(colShowGPSDialogPref)));
					cv.put(colShowOdometerLeadingZerosPref,c.getInt(c.getColumnIndexOrThrow(colShowOdometerLeadingZerosPref)));
					cv.put(colElapsedTimeMillis,resetStats ? 0.0f : c.getFloat(c.getColumnIndexOrThrow(colElapsedTimeMillis)));
					cv.put(colPowerOnConnectedPref,c.getInt(c.getColumnIndexOrThrow(colPowerOnConnectedPref)));
					cv.put(colPowerOffDisconnectedPref,c.getInt(c.getColumnIndexOrThrow(colPowerOffDisconnectedPref)));
					cv.put(colAlwaysShowThreeSpeedDigits,c.getInt(c.getColumnIndexOrThrow(colAlwaysShowThreeSpeedDigits)));
		    	} while (c.moveToNext());

				// The update targets only the blank row inserted above, whose id is bound as a
				// string argument.
				int result = db.update(TABLE_NAME, cv, colProfileId + " = ?", new String[]{String.valueOf(newId)});
				if (result == -1) {
					throw new RuntimeException("Couldn't update new Profile record!");
				}
				// Marking success is the only way the insert and update commit; every path that
				// skips this line ends in a rollback at endTransaction.
				db.setTransactionSuccessful();
		    } else {
		    	// Thrown inside the try, so it lands in the catch below, which sets the result to
		    	// -1, and the blank row is rolled back.
		    	throw new RuntimeException("No Profile record to duplicate!");
		    }
		} catch (Exception e) {
			// The blank row is rolled back, so its id is no profile.
			newId = -1;
		} finally {
			// The cursor is closed before the transaction ends, whichever path was taken.
			if (c != null) c.close();
			db.endTransaction();
		}

		// close() runs after the transaction has ended, so the helper is not closed while the
		// transaction is open.
		close();
		return newId;
	}
	
	//Delete a Profile from the database
	public void deleteProfile(String profileId) {
		open();
		try {
			// The id is bound as an argument; an id with no row deletes nothing and raises no
			// error. Nothing here stops deletion of the profile currently named by
			// Preferences.ProfileId.
			db.delete(TABLE_NAME, colProfileId + " = ?", new String[]{profileId});
		} catch (Exception e) {}
		close();
	}
	
	//Open the database for writing
	public void open() {
		try {
			// getWritableDatabase creates or upgrades the file on first use. If it throws
			// SQLException, db keeps its earlier value, which may be null or a closed handle, and
			// the caller's next db call fails.
			db = dbHelper.getWritableDatabase();
		} catch (SQLException e) {}
	}
	
	//Reset a Profile
	public void resetProfile(String profileId) {
		// Only the database row changes. Preferences keep the old values until
		// loadProfileFromDatabase is called for this id, and a later updateProfileFromPreferences
		// for the same id would write those old values back. An unknown id updates no row.
		open();
		try {
			ContentValues cv = defaultValues();
			db.update(TABLE_NAME, cv, colProfileId + " = ?", new String[]{profileId});
		} catch (SQLiteException e) {}
		close();
	}
	
	//Retrieve all Profiles from the database
    @SuppressLint("NonConstantResourceId")
    public ArrayList<HashMap<String, String>> getAllProfiles() {
		// Returns one map per profile with the keys ProfileId, ProfileName, ProfileDescription and
		// OdometerReading, all as strings; NULL names and descriptions become empty strings. If
		// opening or querying fails, the list holds the rows added before the failure, which on an
		// early failure is none.
		ArrayList<HashMap<String, String>> profileList = new ArrayList<>();
		StringBuilder sb;
		Cursor c;
		open();
	    try {
			sb = selectBasicColumns().append(" ORDER BY ?");
			c = db.rawQuery(sb.toString(),new String[]{"colDateCreated"});
		    if (c.moveToFirst()) {
		    	// odoStr is overwritten for every row; it is declared outside the loop, but no
		    	// value carries over between rows.
		    	String odoStr = "";
		    	do {
		    		HashMap<String, String> map = new HashMap<>();
		    		// divisor and unit are chosen per row, because each profile stores its own
		    		// speed unit.
		    		float divisor = 0;
		    		String unit = "";
		    		// Column 4 is SpeedUnit from selectBasicColumns. The stored unit is compared
		    		// against string resource ids, and any value other than the kph or kts id,
		    		// NULL included, falls through to miles.
		    		if (c.getInt(4) == R.string.kph) {
		    			// The stored odometer is divided by the matching conversion constant and
		    			// formatted with twoDP, then the unit is appended with no space. A
		    			// quotient of 123.4 gives "123.40km" for kph, "123.40nmi" for kts and
		    			// "123.40mi" for any other unit.
		    			divisor = constantValues.KILOMETER_CONVERSION;
		    			unit = "km";
		    		} else if (c.getInt(4) == R.string.kts) {
		    			divisor = constantValues.NM_CONVERSION;
		    			unit = "nmi";
		    		} else {
		    			divisor = constantValues.MILE_CONVERSION;
		    			unit = "mi";
		    		}
		    		// The primary key is never NULL, so this guard only matters for the name and
		    		// description lines below.
		    		map.put(colProfileId, c.getString(c.getColumnIndexOrThrow(colProfileId)) == null ? "" : c.getString(c.getColumnIndexOrThrow(colProfileId)));
		    		map.put(colProfileName, c.getString(c.getColumnIndexOrThrow(colProfileName)) == null ? "" : c.getString(c.getColumnIndexOrThrow(colProfileName)));
		    		map.put(colProfileDescription, c.getString(c.getColumnIndexOrThrow(colProfileDescription)) == null ? "" : c.getString(c.getColumnIndexOrThrow(colProfileDescription)));
		    		// A NULL odometer yields an empty string with no unit. The NULL check goes
		    		// through getString, while the value itself is read with getFloat.
		    		odoStr = c.getString(c.getColumnIndexOrThrow(colOdometerReading)) == null ? "" : twoDP.format(c.getFloat(c.getColumnIndexOrThrow(colOdometerReading)) / divisor) + unit;
		    		map.put(colOdometerReading, odoStr);
					profileList.add(map);
		    	} while (c.moveToNext());
		    }
		    c.close();
	    } catch (Exception e) {}
	    close();
	    return profileList;
	}
    
	//Retrieve the name of a Profile from the database
	public String getProfileName(Integer profileId) {
		// Returns "" when no row matches. profileId is an Integer, so a null argument is appended
		// as the text "null", the clause "ProfileId = null" matches no row, and "" comes back.
		String name = "";
		StringBuilder sb;
		Cursor c;
		open();
		try {
			sb = new StringBuilder();
			sb.append("SELECT ").append(colProfileName).append(" FROM ").append(TABLE_NAME).append(" WHERE ").append(colProfileId).append(" = ").append(profileId);
			c = db.rawQuery(sb.toString(),null);
		    if (c.moveToFirst()) {
		    	do {
		    		// The id is the primary key, so at most one row is read; a NULL name also
		    		// yields "".
		    		name = c.getString(0) == null ? "" : c.getString(0);
		    	} while (c.moveToNext());
		    }
		    c.close();
	    } catch (Exception e) {}
		close();
	    return name;
	}
	
	//Set the app to use selected values from a Profile
	public void loadProfileFromDatabase(int profileId) {
		// Copies each selected column of the row into the static Preferences fields, then calls
		// Preferences.Save with the stored context. AnalyticsOptOutPref, AltitudeReading,
		// ProfileDescription and DateCreated are not copied. If no row matches, nothing is copied,
		// but Save still runs with the values Preferences already held.
		StringBuilder sb;
		Cursor c;
		sb = selectAllColumns().append(" WHERE ").append(colProfileId).append(" = ").append(profileId);
		open();
		// The query runs outside the try, so a failure here propagates to the caller.
		c = db.rawQuery(sb.toString(),null);
		try {
			if (c.moveToFirst()) {
				do {
					// ProfileId defaults to 1 on NULL, which is the id that onCreate gives the
					// first profile.
					Preferences.ProfileId = c.getString(c.getColumnIndexOrThrow(colProfileId)) == null ? 1 : c.getInt(c.getColumnIndexOrThrow(colProfileId));
					Preferences.DayBrightness = c.getFloat(c.getColumnIndexOrThrow(colDayBrightness));
					Preferences.NightBrightness = c.getFloat(c.getColumnIndexOrThrow(colNightBrightness));
					// Boolean columns hold 1 or 0, and only a stored 1 reads as true; any other
					// integer reads as false.
					Preferences.Paused = c.getInt(c.getColumnIndexOrThrow(colPaused)) == 1;
					Preferences.UseDeviceBrightness = c.getInt(c.getColumnIndexOrThrow(colUseDeviceBrightness)) == 1;
					Preferences.Orientation = c.getInt(c.getColumnIndexOrThrow(colOrientation));
					Preferences.RotationLocked = c.getInt(c.getColumnIndexOrThrow(colRotationLocked)) == 1;
					Preferences.HUDMode = c.getInt(c.getColumnIndexOrThrow(colHUDMode)) == 1;
					// The speed unit is stored as an integer that getAllProfiles compares with the
					// kph and kts string resource ids.
					Preferences.SpeedUnit = c.getInt(c.getColumnIndexOrThrow(colSpeedUnit));
					Preferences.FilterColour = c.getInt(c.getColumnIndexOrThrow(colFilterColour));
					Preferences.FilterDayColour = c.getInt(c.getColumnIndexOrThrow(colFilterDayColour));
					Preferences.FilterNightColour = c.getInt(c.getColumnIndexOrThrow(colFilterNightColour));
					Preferences.CustomColour1 = c.getInt(c.getColumnIndexOrThrow(colCustomColour1));
					Preferences.CustomColour2 = c.getInt(c.getColumnIndexOrThrow(colCustomColour2));
					Preferences.CustomColour3 = c.getInt(c.getColumnIndexOrThrow(colCustomColour3));
					Preferences.CustomColour4 = c.getInt(c.getColumnIndexOrThrow(colCustomColour4));
					Preferences.CustomColour5 = c.getInt(c.getColumnIndexOrThrow(colCustomColour5));
					Preferences.CustomColour6 = c.getInt(c.getColumnIndexOrThrow(colCustomColour6));
					Preferences.CustomColour7 = c.getInt(c.getColumnIndexOrThrow(colCustomColour7));
					Preferences.CustomColour8 = c.getInt(c.getColumnIndexOrThrow(colCustomColour8));
					Preferences.CustomColour9 = c.getInt(c.getColumnIndexOrThrow(colCustomColour9));
					Preferences.CustomColour10 = c.getInt(c.getColumnIndexOrThrow(colCustomColour10));
					Preferences.OdometerReading = c.getFloat(c.getColumnIndexOrThrow(colOdometerReading));
					Preferences.AllTimeVMax = c.getFloat(c.getColumnIndexOrThrow(colAllTimeVMax));
					Preferences.DistanceConversionFactor = c.getFloat(c.getColumnIndexOrThrow(colDistanceConvFactor));
					Preferences.TripDistance = c.getFloat(c.getColumnIndexOrThrow(colTripDistance));
					Preferences.TripDistance2 = c.getFloat(c.getColumnIndexOrThrow(colTripDistance2));
					Preferences.TripDistance3 = c.getFloat(c.getColumnIndexOrThrow(colTripDistance3));
					Preferences.TripID = c.getInt(c.getColumnIndexOrThrow(colTripID));
					Preferences.RunningDistance = c.getFloat(c.getColumnIndexOrThrow(colRunningDistance));
					Preferences.CurrentSpeed = c.getFloat(c.getColumnIndexOrThrow(colCurrentSpeed));
					Preferences.AverageSpeed = c.getFloat(c.getColumnIndexOrThrow(colAverageSpeed));
					Preferences.VMax = c.getFloat(c.getColumnIndexOrThrow(colVMax));
					Preferences.RunningMillis = c.getFloat(c.getColumnIndexOrThrow(colRunningMillis));
					Preferences.LatestTime = c.getLong(c.getColumnIndexOrThrow(colLatestTime));
					Preferences.ShowPauseResetPref = c.getInt(c.getColumnIndexOrThrow(colShowPauseResetPref)) == 1;
					Preferences.ShowClockPref = c.getInt(c.getColumnIndexOrThrow(colShowClockPref)) == 1;
					Preferences.ShowClockSecondsPref = c.getInt(c.getColumnIndexOrThrow(colShowClockSecondsPref)) == 1;
					Preferences.ShowTripPref = c.getInt(c.getColumnIndexOrThrow(colShowTripPref)) == 1;
					Preferences.ShowTripLeadingZerosPref = c.getInt(c.getColumnIndexOrThrow(colShowTripLeadingZerosPref)) == 1;
					Preferences.ShowCompassPref = c.getInt(c.getColumnIndexOrThrow(colShowCompassPref)) == 1;
					Preferences.ShowAltimeterPref = c.getInt(c.getColumnIndexOrThrow(colShowAltimeterPref)) == 1;
					Preferences.ShowMaxPref = c.getInt(c.getColumnIndexOrThrow(colShowMaxPref)) == 1;
					Preferences.ShowAvePref = c.getInt(c.getColumnIndexOrThrow(colShowAvePref)) == 1;
					Preferences.ShowLogRecordPref = c.getInt(c.getColumnIndexOrThrow(colShowLogRecordPref)) == 1;
					// Text columns use the same guard throughout: getString is read twice, and a
					// NULL column becomes "" instead of null.
					Preferences.defineSatelliteIcon = c.getString(c.getColumnIndexOrThrow(colDefineSatelliteIcon)) == null ? "" : c.getString(c.getColumnIndexOrThrow(colDefineSatelliteIcon));
					Preferences.defineBatteryBarIcon = c.getString(c.getColumnIndexOrThrow(colDefineBatteryBarIcon)) == null ? "" : c.getString(c.getColumnIndexOrThrow(colDefineBatteryBarIcon));
					Preferences.defineNumberAlignment = c.getString(c.getColumnIndexOrThrow(colDefineNumberAlignment)) == null ? "" : c.getString(c.getColumnIndexOrThrow(colDefineNumberAlignment));
					Preferences.defineTripPrecision = c.getString(c.getColumnIndexOrThrow(colDefineTripPrecision)) == null ? "" : c.getString(c.getColumnIndexOrThrow(colDefineTripPrecision));
					Preferences.defineMaxPrecision = c.getString(c.getColumnIndexOrThrow(colDefineMaxPrecision)) == null ? "" : c.getString(c.getColumnIndexOrThrow(colDefineMaxPrecision));
					Preferences.defineAvgPrecision = c.getString(c.getColumnIndexOrThrow(colDefineAvgPrecision)) == null ? "" : c.getString(c.getColumnIndexOrThrow(colDefineAvgPrecision));
					Preferences.defineTripCapacity = c.getString(c.getColumnIndexOrThrow(colDefineTripCapacity)) == null ? "" : c.getString(c.getColumnIndexOrThrow(colDefineTripCapacity));
					Preferences.ShowSegmentGlowPref = c.getInt(c.getColumnIndexOrThrow(colShowSegmentGlowPref)) == 1;
					Preferences.WarningPersists = c.getInt(c.getColumnIndexOrThrow(colWarningPersists)) == 1;
					Preferences.Logging = c.getInt(c.getColumnIndexOrThrow(colLogging)) == 1;
					Preferences.SpeedOffsetPC = c.getFloat(c.getColumnIndexOrThrow(colSpeedOffsetPC));
					Preferences.LitespeedModeEnabled = c.getInt(c.getColumnIndexOrThrow(colLitespeedMode)) == 1;
					Preferences.LitespeedThreshold = c.getFloat(c.getColumnIndexOrThrow(colLitespeedThreshold));
					Preferences.SpeedTouchMode = c.getInt(c.getColumnIndexOrThrow(colSpeedTouchMode)) == 1;
					Preferences.SpeedTouchThreshold = c.getFloat(c.getColumnIndexOrThrow(colSpeedTouchThreshold));
					Preferences.LastLocationLat = c.getFloat(c.getColumnIndexOrThrow(colLastLocationLat));
					Preferences.LastLocationLong = c.getFloat(c.getColumnIndexOrThrow(colLastLocationLong));
					Preferences.DayNightAuto = c.getString(c.getColumnIndexOrThrow(colDayNightAuto)) == null ? "" : c.getString(c.getColumnIndexOrThrow(colDayNightAuto));
					Preferences.Bearing = c.getFloat(c.getColumnIndexOrThrow(colBearing));
					Preferences.TouchMenuEnabledPref = c.getInt(c.getColumnIndexOrThrow(colTouchMenuEnabledPref)) == 1;
					Preferences.SpeedPrecisionEnabled = c.getInt(c.getColumnIndexOrThrow(colSpeedPrecisionEnabled)) == 1;
					Preferences.MovingAveragePref = c.getInt(c.getColumnIndexOrThrow(colMovingAveragePref)) == 1;
					Preferences.ShowTimer = c.getInt(c.getColumnIndexOrThrow(colShowTimer)) == 1;
					Preferences.ShowOdometer = c.getInt(c.getColumnIndexOrThrow(colShowOdometer)) == 1;
					Preferences.SpeedWarningsOffOverride = c.getInt(c.getColumnIndexOrThrow(colSpeedWarningsOffOverride)) == 1;
					Preferences.GoogleMapTrafficEnabled = c.getInt(c.getColumnIndexOrThrow(colGoogleMapTrafficEnabled)) == 1;
					Preferences.GoogleMapType = c.getInt(c.getColumnIndexOrThrow(colGoogleMapType));
					Preferences.defineScreenMode = c.getString(c.getColumnIndexOrThrow(colDefineScreenMode)) == null ? "" : c.getString(c.getColumnIndexOrThrow(colDefineScreenMode));
					Preferences.ShowBatPref = c.getInt(c.getColumnIndexOrThrow(colShowBatPref)) == 1;
					Preferences.ConversionFactor = c.getFloat(c.getColumnIndexOrThrow(colConvFactor));
					Preferences.TitleBarTransparencyIndex = c.getInt(c.getColumnIndexOrThrow(colTitleBarTransparencyIndex));
					Preferences.WindowTransparencyIndex = c.getInt(c.getColumnIndexOrThrow(colWindowTransparencyIndex));
					Preferences.FloatWidth = c.getInt(c.getColumnIndexOrThrow(colFloatWidth));
					Preferences.FloatHeight = c.getInt(c.getColumnIndexOrThrow(colFloatHeight));
					Preferences.FloatX = c.getInt(c.getColumnIndexOrThrow(colFloatX));
					Preferences.FloatY = c.getInt(c.getColumnIndexOrThrow(colFloatY));
					// A NULL screen mode is passed to screen.toMyEnum as "".
					Preferences.ScreenMode = screen.toMyEnum(c.getString(c.getColumnIndexOrThrow(colScreenMode)) == null ? "" : c.getString(c.getColumnIndexOrThrow(colScreenMode)));
					Preferences.ProfileName = c.getString(c.getColumnIndexOrThrow(colProfileName)) == null ? "" : c.getString(c.getColumnIndexOrThrow(colProfileName));
					// Read with getString and no NULL guard, so a NULL column leaves null in
					// Preferences. The column holds an integer, so a stored 10 comes back as "10".
					Preferences.LoggingIntervalSeconds = c.getString(c.getColumnIndexOrThrow(colLoggingIntervalSeconds));
					Preferences.RouteId = c.getInt(c.getColumnIndexOrThrow(colRouteId));
					Preferences.ScreenFilterColour = c.getInt(c.getColumnIndexOrThrow(colScreenFilterColour));
					Preferences.ScreenFilterDayColour = c.getInt(c.getColumnIndexOrThrow(colScreenFilterDayColour));
					Preferences.ScreenFilterNightColour = c.getInt(c.getColumnIndexOrThrow(colScreenFilterNightColour));
					Preferences.CustomScreenColour1 = c.getInt(c.getColumnIndexOrThrow(colCustomScreenColour1));
					Preferences.CustomScreenColour2 = c.getInt(c.getColumnIndexOrThrow(colCustomScreenColour2));
					Preferences.CustomScreenColour3 = c.getInt(c.getColumnIndexOrThrow(colCustomScreenColour3));
					Preferences.CustomScreenColour4 = c.getInt(c.getColumnIndexOrThrow(colCustomScreenColour4));
					Preferences.CustomScreenColour5 = c.getInt(c.getColumnIndexOrThrow(colCustomScreenColour5));
					Preferences.CustomScreenColour6 = c.getInt(c.getColumnIndexOrThrow(colCustomScreenColour6));
					Preferences.CustomScreenColour7 = c.getInt(c.getColumnIndexOrThrow(colCustomScreenColour7));
					Preferences.CustomScreenColour8 = c.getInt(c.getColumnIndexOrThrow(colCustomScreenColour8));
					Preferences.CustomScreenColour9 = c.getInt(c.getColumnIndexOrThrow(colCustomScreenColour9));
					Preferences.CustomScreenColour10 = c.getInt(c.getColumnIndexOrThrow(colCustomScreenColour10));
					// Also copied without a NULL guard, so a NULL font indicator becomes null in
					// Preferences.
					Preferences.FontIndicator = c.getString(c.getColumnIndexOrThrow(colFontIndicator));
					Preferences.ShowConfirmationPref = c.getInt(c.getColumnIndexOrThrow(colShowConfirmationPref)) == 1;
					Preferences.ShowPinPref = c.getInt(c.getColumnIndexOrThrow(colShowPinPref)) == 1;
					Preferences.ShowProfilePref = c.getInt(c.getColumnIndexOrThrow(colShowProfilePref)) == 1;
					Preferences.ShowFontPref = c.getInt(c.getColumnIndexOrThrow(colShowFontPref)) == 1;
					Preferences.ShowDayNightPref = c.getInt(c.getColumnIndexOrThrow(colShowDayNightPref)) == 1;
					Preferences.ShowSpeedlockPref = c.getInt(c.getColumnIndexOrThrow(colShowSpeedlockPref)) == 1;
					Preferences.ShowSpeedWarningPref = c.getInt(c.getColumnIndexOrThrow(colShowSpeedWarningPref)) == 1;
					Preferences.ShowGPSDialogPref = c.getInt(c.getColumnIndexOrThrow(colShowGPSDialogPref)) == 1;
					Preferences.ShowOdometerLeadingZerosPref = c.getInt(c.getColumnIndexOrThrow(colShowOdometerLeadingZerosPref)) == 1;
					Preferences.ElapsedTimeMillis = c.getFloat(c.getColumnIndexOrThrow(colElapsedTimeMillis));
					Preferences.Start_PowerConnected  = c.getInt(c.getColumnIndexOrThrow(colPowerOnConnectedPref)) == 1;
					Preferences.Stop_PowerDisconnected  = c.getInt(c.getColumnIndexOrThrow(colPowerOffDisconnectedPref)) == 1;
					Preferences.AlwaysShowThreeSpeedDigits  = c.getInt(c.getColumnIndexOrThrow(colAlwaysShowThreeSpeedDigits)) == 1;
				} while (c.moveToNext());
			}
		} catch (SQLiteException e) {}
		// The cursor is closed after the try. An SQLiteException while copying leaves Preferences
		// partly updated, and Save below is still called with that mix.
		c.close();
		// Save runs before close(), whether or not a row was found.
		Preferences.Save(mContext);
		close();
	}
	
	//Update a single column of the current Profile on the database
	public void updateProfileColumn(String columnName, Object value) {
		// Writes one column of the row whose id is Preferences.ProfileId, not an id passed in, so
		// a profile must be loaded first for the right row to change. Supported value types are
		// Integer, Boolean, Float, Long and String. For any other type, or null, cv stays empty,
		// the update throws on the empty values, the exception is caught and nothing is written.
		// columnName must be an existing column name.
		open();
		try {
			ContentValues cv = new ContentValues();
			if (value instanceof Integer) {
				cv.put(columnName, (Integer) value);
			} else if (value instanceof Boolean) {
				cv.put(columnName, (Boolean) value);
			} else if (value instanceof Float) {
				cv.put(columnName, (Float) value);
			} else if (value instanceof Long) {
				cv.put(columnName, (Long) value);
			} else if (value instanceof String) {
				cv.put(columnName, (String) value);
			}
	        // The profile id is an int concatenated into the clause, e.g. "ProfileId = 3". A row
	        // count of 0 is not reported to the caller.
	        db.update(TABLE_NAME, cv, colProfileId + " = " + Preferences.ProfileId,null);
		} catch (Exception e) {}
		close();
	}
	
	//Update basic Profile values on the database
	public long updateProfile(HashMap <String, String> profile) {
		// Changes only the name and description, and a missing name or description key stores NULL
		// in that column. Returns the number of rows updated, 1 or 0, or -1 if anything throws.
		// The id comes from the map under the ProfileId key as a string; if that key is missing,
		// the null selection argument is rejected, the exception is caught and -1 is returned.
		long result = -1;
		open();
		try {
			ContentValues cv = new ContentValues();
			cv.put(colProfileName, profile.get(colProfileName));
			cv.put(colProfileDescription, profile.get(colProfileDescription));
			result = db.update(TABLE_NAME, cv, colProfileId + " = ?", new String[]{profile.get(colProfileId)});
		} catch (Exception e) {}
		close();
		return result;
	}
	
	//Update all Profile values on the database from the app's stored Preferences
	public long updateProfileFromPreferences(int profileId) {
		// Writes every Preferences-backed column onto the row for profileId. Returns the number of
		// rows updated, 0 when no such row exists, or -1 on an SQLiteException. ProfileName,
		// ProfileDescription and DateCreated are not written, so a name held in
		// Preferences.ProfileName never reaches the table through this method. It mirrors
		// loadProfileFromDatabase, apart from the analytics and altitude columns, which are fixed
		// to true and 0.
		long result = -1;
		String[] profileToUpdate = new String[1];
		open();
		try {
			ContentValues cv = new ContentValues();
			// The id is put into the values with the same number used in the WHERE clause, so the
			// update leaves it unchanged; it also supplies the selection argument below.
			cv.put(colProfileId, profileId);
			cv.put(colAnalyticsOptOutPref, true);
			cv.put(colDayBrightness, Preferences.DayBrightness);
			cv.put(colNightBrightness, Preferences.NightBrightness);
			cv.put(colPaused, Preferences.Paused);
			cv.put(colUseDeviceBrightness, Preferences.UseDeviceBrightness);
			cv.put(colOrientation, Preferences.Orientation);
			cv.put(colRotationLocked, Preferences.RotationLocked);
			cv.put(colHUDMode, Preferences.HUDMode);
			cv.put(colSpeedUnit, Preferences.SpeedUnit);
			cv.put(colFilterColour, Preferences.FilterColour);
			cv.put(colFilterDayColour, Preferences.FilterDayColour);
			cv.put(colFilterNightColour, Preferences.FilterNightColour);
			cv.put(colCustomColour1, Preferences.CustomColour1);
			cv.put(colCustomColour2, Preferences.CustomColour2);
			cv.put(colCustomColour3, Preferences.CustomColour3);
			cv.put(colCustomColour4, Preferences.CustomColour4);
			cv.put(colCustomColour5, Preferences.CustomColour5);
			cv.put(colCustomColour6, Preferences.CustomColour6);
			cv.put(colCustomColour7, Preferences.CustomColour7);
			cv.put(colCustomColour8, Preferences.CustomColour8);
			cv.put(colCustomColour9, Preferences.CustomColour9);
			cv.put(colCustomColour10, Preferences.CustomColour10);
			cv.put(colScreenFilterColour, Preferences.ScreenFilterColour);
			cv.put(colScreenFilterDayColour, Preferences.ScreenFilterDayColour);
			cv.put(colScreenFilterNightColour, Preferences.ScreenFilterNightColour);
			cv.put(colCustomScreenColour1, Preferences.CustomScreenColour1);
			cv.put(colCustomScreenColour2, Preferences.CustomScreenColour2);
			cv.put(colCustomScreenColour3, Preferences.CustomScreenColour3);
			cv.put(colCustomScreenColour4, Preferences.CustomScreenColour4);
			cv.put(colCustomScreenColour5, Preferences.CustomScreenColour5);
			cv.put(colCustomScreenColour6, Preferences.CustomScreenColour6);
			cv.put(colCustomScreenColour7, Preferences.CustomScreenColour7);
			cv.put(colCustomScreenColour8, Preferences.CustomScreenColour8);
			cv.put(colCustomScreenColour9, Preferences.CustomScreenColour9);
			cv.put(colCustomScreenColour10, Preferences.CustomScreenColour10);
			cv.put(colOdometerReading, (double) Preferences.OdometerReading);
			cv.put(colAltitudeReading, 0.0f);
			cv.put(colAllTimeVMax, Preferences.AllTimeVMax);
			cv.put(colDistanceConvFactor, Preferences.DistanceConversionFactor);
			cv.put(colTripDistance, Preferences.TripDistance);
			cv.put(colTripDistance2, Preferences.TripDistance2);
			cv.put(colTripDistance3, Preferences.TripDistance3);
			cv.put(colTripID, Preferences.TripID);
			cv.put(colRunningDistance, Preferences.RunningDistance);
			cv.put(colCurrentSpeed, Preferences.CurrentSpeed);
			cv.put(colAverageSpeed, Preferences.AverageSpeed);
			cv.put(colVMax, Preferences.VMax);
			cv.put(colRunningMillis, Preferences.RunningMillis);
			cv.put(colLatestTime, Preferences.LatestTime);
			cv.put(colShowPauseResetPref, Preferences.ShowPauseResetPref);
			cv.put(colShowClockPref, Preferences.ShowClockPref);
			cv.put(colShowClockSecondsPref, Preferences.ShowClockSecondsPref);
			cv.put(colShowTripPref, Preferences.ShowTripPref);
			cv.put(colShowTripLeadingZerosPref, Preferences.ShowTripLeadingZerosPref);
			cv.put(colShowCompassPref, Preferences.ShowCompassPref);
			cv.put(colShowAltimeterPref, Preferences.ShowAltimeterPref);
			cv.put(colShowMaxPref, Preferences.ShowMaxPref);
			cv.put(colShowAvePref, Preferences.ShowAvePref);
			cv.put(colShowLogRecordPref, Preferences.ShowLogRecordPref);
			cv.put(colDefineSatelliteIcon, Preferences.defineSatelliteIcon);
			cv.put(colDefineBatteryBarIcon, Preferences.defineBatteryBarIcon);
			cv.put(colDefineNumberAlignment, Preferences.defineNumberAlignment);
			cv.put(colDefineTripPrecision, Preferences.defineTripPrecision);
			cv.put(colDefineMaxPrecision, Preferences.defineMaxPrecision);
			cv.put(colDefineAvgPrecision, Preferences.defineAvgPrecision);
			cv.put(colDefineTripCapacity, Preferences.defineTripCapacity);
			cv.put(colShowSegmentGlowPref, Preferences.ShowSegmentGlowPref);
			cv.put(colWarningPersists, Preferences.WarningPersists);
			cv.put(colLogging, Preferences.Logging);
			cv.put(colSpeedOffsetPC, Preferences.SpeedOffsetPC);
			cv.put(colLitespeedMode, Preferences.LitespeedModeEnabled);
			cv.put(colLitespeedThreshold, Preferences.LitespeedThreshold);
			cv.put(colSpeedTouchMode, Preferences.SpeedTouchMode);
			cv.put(colSpeedTouchThreshold, Preferences.SpeedTouchThreshold);
			cv.put(colLastLocationLat, Preferences.LastLocationLat);
			cv.put(colLastLocationLong, Preferences.LastLocationLong);
			cv.put(colDayNightAuto, Preferences.DayNightAuto);
			cv.put(colBearing, Preferences.Bearing);
			cv.put(colTouchMenuEnabledPref, Preferences.TouchMenuEnabledPref);
			cv.put(colSpeedPrecisionEnabled, Preferences.SpeedPrecisionEnabled);
			cv.put(colMovingAveragePref, Preferences.MovingAveragePref);
			cv.put(colShowTimer, Preferences.ShowTimer);
			cv.put(colShowOdometer, Preferences.ShowOdometer);
			cv.put(colSpeedWarningsOffOverride, Preferences.SpeedWarningsOffOverride);
			cv.put(colGoogleMapTrafficEnabled, Preferences.GoogleMapTrafficEnabled);
			cv.put(colGoogleMapType, Preferences.GoogleMapType);
			cv.put(colDefineScreenMode, Preferences.defineScreenMode);
			cv.put(colShowBatPref, Preferences.ShowBatPref);
			cv.put(colConvFactor, Preferences.ConversionFactor);
			cv.put(colTitleBarTransparencyIndex, Preferences.TitleBarTransparencyIndex);
			cv.put(colWindowTransparencyIndex, Preferences.WindowTransparencyIndex);
			cv.put(colFloatWidth, Preferences.FloatWidth);
			cv.put(colFloatHeight, Preferences.FloatHeight);
			cv.put(colFloatX, Preferences.FloatX);
			cv.put(colFloatY, Preferences.FloatY);
			cv.put(colScreenMode, Preferences.ScreenMode.toString());
			cv.put(colLoggingIntervalSeconds, Preferences.LoggingIntervalSeconds);
			cv.put(colRouteId, Preferences.RouteId);
			cv.put(colFontIndicator, Preferences.FontIndicator);
			cv.put(colShowConfirmationPref, Preferences.ShowConfirmationPref);
			cv.put(colShowPinPref, Preferences.ShowPinPref);
			cv.put(colShowProfilePref, Preferences.ShowProfilePref);
			cv.put(colShowFontPref, Preferences.ShowFontPref);
			cv.put(colShowDayNightPref, Preferences.ShowDayNightPref);
			cv.put(colShowSpeedlockPref, Preferences.ShowSpeedlockPref);
			cv.put(colShowSpeedWarningPref, Preferences.ShowSpeedWarningPref);
			cv.put(colShowGPSDialogPref, Preferences.ShowGPSDialogPref);
			cv.put(colShowOdometerLeadingZerosPref, Preferences.ShowOdometerLeadingZerosPref);
			cv.put(colElapsedTimeMillis, Preferences.ElapsedTimeMillis);
			cv.put(colPowerOnConnectedPref, Preferences.Start_PowerConnected);
			cv.put(colPowerOffDisconnectedPref, Preferences.Stop_PowerDisconnected);
			cv.put(colAlwaysShowThreeSpeedDigits, Preferences.AlwaysShowThreeSpeedDigits);
			// getAsString turns the Integer put above into its decimal text, e.g. 4 becomes "4",
			// which is bound as the WHERE argument.
			profileToUpdate[0] = cv.getAsString(colProfileId);
			result = db.update(TABLE_NAME, cv, colProfileId + " = ?", profileToUpdate);
		} catch (SQLiteException e) {}
		close();
		return result;
	}
}
