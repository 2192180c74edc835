/*
 * Holds the app's settings and live trip figures as public static fields that any class reads and
 * writes directly, and copies them to and from the default SharedPreferences. Save writes nearly
 * every persisted field in one editor batch and then asks ProfilesDatabase to update the active
 * profile. Restore takes one of two paths. Once the mProfilesInitialised flag is set, it reads a
 * few app-level keys and loads the active profile. Otherwise it reads every flat key, updates the
 * profile and sets that flag. SetValues re-reads only the display options with fixed defaults, the
 * Save*Preference helpers write single keys, and the speed helpers keep VMax and AllTimeVMax as
 * running maxima.
 */
package org.belriro.android.digihudpro.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import org.belriro.android.digihudpro.ProfilesDatabase;
import org.belriro.android.digihudpro.R;
import org.belriro.android.digihudpro.constants.defaultValues;

    /**
     * All state is static and shared across the process, so every reader sees the last value any
     * caller assigned, and no method here synchronises access. Each key is a string literal
     * repeated in Save, Restore and SetValues, so a key renamed in only one of them makes the
     * others read or write a different entry, and the old stored value is then ignored.
     */
    public class Preferences {

        //profiles
        public static int RouteId = 1;
        /**
         * Id of the active profile. Save passes it to
         * ProfilesDatabase.updateProfileFromPreferences, and Restore passes it to
         * loadProfileFromDatabase; both store or read it under mProfileId.
         */
        public static int ProfileId = 1;
        /**
         * Restore fills this from mProfileName, falling back to the localised default profile name
         * resource; Save never writes that key.
         */
        public static String ProfileName = "";
        /**
         * Chooses which branch Restore takes. Only Restore reads or writes mProfilesInitialised,
         * setting it to true after the first full read; Save leaves that key alone.
         */
        private static boolean ProfilesInitialised;

        //general
        public static boolean SpeedWarningsOffOverride = false;
        public static boolean HUDMode = false;
        /**
         * HasAcceptedDisclaimer and LastRunVersionCode are read in both Restore branches but never
         * written by Save, so they keep these initial values unless their keys already exist in
         * the store.
         */
        public static boolean HasAcceptedDisclaimer = false;
        public static int LastRunVersionCode = 0;
        /**
         * Persisted under mSpeedUnit both by Save and on its own by SaveSpeedUnit.
         */
        public static int SpeedUnit = defaultValues.speedUnit;
        public static int Orientation = 1;
        /**
         * Stored as its toString() text under mScreenMode and turned back into a value by
         * screen.toMyEnum in Restore, so any stored text has to remain acceptable to that method.
         */
        public static screen ScreenMode = defaultValues.screenMode;
        public static boolean RotationLocked = false;
        public static boolean ShownSoundWarningPopup = false;
        public static boolean ShownPinInfoPopup = false;
        /**
         * Read in both Restore branches and written by Save; SetValues reads Use24HourClockFormat
         * but not this flag.
         */
        public static boolean HasSetClockFormat = false;

        //options
        public static boolean ShowPauseResetPref = true;
        public static boolean ShowTripPref = true;
        public static boolean ShowTripLeadingZerosPref = false;
        public static boolean ShowCompassPref = true;
        public static boolean ShowMaxPref = true;
        public static boolean ShowAvePref = true;
        public static boolean ShowClockPref = true;
        public static boolean ShowClockSecondsPref = true;
        public static boolean ShowLogRecordPref = true;
        public static boolean ShowAltimeterPref = true;
        public static boolean ShowBatPref = true;
        public static boolean ShowSegmentGlowPref = false;
        public static boolean WarningPersists = false;
        /**
         * Read by Restore and SetValues under touchMenuEnabledPref, but Save does not write that
         * key, so it keeps true until the key is written some other way.
         */
        public static boolean TouchMenuEnabledPref = true;
        public static boolean Logging = false;
        /**
         * Kept as a string in both the field and the store, so anything using it as a number has
         * to parse it; both initial value and SetValues default are "10".
         */
        public static String LoggingIntervalSeconds = "10";
        public static boolean MovingAveragePref = true;
        public static boolean ShowTimer = false;
        public static boolean ShowOdometer = false;

        /**
         * The four power and background flags are written by Save under keys ending in Pref and
         * read back with a false default by both the Restore migration branch and SetValues.
         */
        public static boolean BackgroundRunningChosen = false;
        public static boolean BackgroundRunningEnabled = false;
        public static boolean Start_PowerConnected = false;
        public static boolean Stop_PowerDisconnected = false;
        /**
         * Neither Save nor Restore touches this flag, so it only lives for the current process.
         */
        public static boolean Moving = false;

        public static boolean ShowGPSDialogPref = true;
        public static boolean ShowDayNightPref = true;
        public static boolean ShowFontPref = true;
        public static boolean ShowProfilePref = true;
        public static boolean ShowPinPref = true;
        public static boolean ShowConfirmationPref = true;
        public static boolean ShowSpeedlockPref = true;
        public static boolean ShowSpeedWarningPref = true;
        public static boolean ShowOdometerLeadingZerosPref = false;

        public static boolean SpeedPrecisionEnabled = false;
        /**
         * Starts false, but SetValues reads it with a default of true, so with no stored key it
         * ends up true after SetValues and false after Restore.
         */
        public static boolean AlwaysShowThreeSpeedDigits = false;

        public static boolean SpeedTouchMode = false;
        public static float SpeedTouchThreshold = defaultValues.speedTouchThreshold;
        /**
         * Persisted as a float under mSpeedOffsetPC; a fresh install starts at 0.0.
         */
        public static float SpeedOffsetPC = 0.0F;
        public static boolean LitespeedModeEnabled = false;
        public static float LitespeedThreshold = defaultValues.litespeedThreshold;

        /**
         * Persisted under mFontIndicator and restored only in the migration branch of Restore.
         */
        public static String FontIndicator = "a_";
        public static boolean GoogleMapTrafficEnabled = false;
        /**
         * Persisted as an int under mGoogleMapType, with mGoogleMapTrafficEnabled saved next to
         * it.
         */
        public static int GoogleMapType = defaultValues.googleMapType;

        public static boolean Use24HourClockFormat = true;

        //preference defaults
        public static String defineAvgPrecision = "0", defineMaxPrecision = "0", defineTripPrecision = "0", defineScreenMode = "0";
        /**
         * The define* fields hold option choices as strings, for example "2" for
         * defineNumberAlignment, and SetValues falls back to these same literals when a key is
         * absent. defineScreenMode is read by Restore and SetValues, but Save does not write it.
         */
        public static String defineTripCapacity = "0", defineNumberAlignment = "2", defineBatteryBarIcon = "1", defineSatelliteIcon = "1";

        //screen colours
        public static int CustomScreenColour1 = defaultValues.customScreenColour1, CustomScreenColour2 = defaultValues.customScreenColour2, CustomScreenColour3 = defaultValues.customScreenColour3, CustomScreenColour4 = defaultValues.customScreenColour4, CustomScreenColour5 = defaultValues.customScreenColour5;
        /**
         * Ten custom screen colours stored under mCustomScreenColour1 to mCustomScreenColour10.
         * Save writes them and the Restore migration branch reads them back; SetValues does not
         * touch them.
         */
        public static int CustomScreenColour6 = defaultValues.customScreenColour6, CustomScreenColour7 = defaultValues.customScreenColour7, CustomScreenColour8 = defaultValues.customScreenColour8, CustomScreenColour9 = defaultValues.customScreenColour9, CustomScreenColour10 = defaultValues.customScreenColour10;

        //custom colours
        public static int CustomColour1 = defaultValues.customColour1, CustomColour2 = defaultValues.customColour2, CustomColour3 = defaultValues.customColour3, CustomColour4 = defaultValues.customColour4, CustomColour5 = defaultValues.customColour5;
        /**
         * Ten custom colours stored under mCustomColour1 to mCustomColour10, handled the same way
         * as the screen colours above.
         */
        public static int CustomColour6 = defaultValues.customColour6, CustomColour7 = defaultValues.customColour7, CustomColour8 = defaultValues.customColour8, CustomColour9 = defaultValues.customColour9, CustomColour10 = defaultValues.customColour10;

        //running variables
        public static float CurrentSpeed;
        /**
         * ElapsedTimeMillis and RunningMillis hold milliseconds in floats and are saved with
         * putFloat. A float can represent every whole millisecond only up to 16,777,216, about 4.7
         * hours, and beyond that adjacent values are 2 ms or more apart.
         */
        public static float ElapsedTimeMillis = 0.0F;
        public static float RunningMillis = 0.0F;
        public static float RunningDistance = 0.0F;
        public static float AverageSpeed;
        public static float AltitudeReading;
        /**
         * The previous and working coordinates, Accuracy and AltitudeReading are never written by
         * Save or read by Restore, so they start from zero in each process.
         */
        public static float PreviousLocationLat;
        public static float PreviousLocationLong;
        public static float WorkingLocationLat;
        public static float WorkingLocationLong;
        public static float Accuracy;
        /**
         * Persisted under mPaused and restored in the migration branch of Restore.
         */
        public static boolean Paused = false;

        //form specific values
        public static float VMax;
        public static long LatestTime = defaultValues.latestTime;
        /**
         * Private, so within this class only Restore assigns it; Save writes it back under
         * mFirstRunDateTime as a long.
         */
        private static long FirstRunDateTime = defaultValues.firstRunDateTime;
        /**
         * Private with no setter here; its value comes only from Restore reading mRated, and Save
         * writes it back unchanged.
         */
        private static boolean Rated = false;

        //screen specific values
        public static float ConversionFactor = defaultValues.convFactor; //m/s to mph
        /**
         * Persisted under mDistanceConvFactor alongside ConversionFactor under mConvFactor.
         */
        public static float DistanceConversionFactor = defaultValues.distanceConvFactor;
        /**
         * A double because SharedPreferences has no double type, so Save stores its raw 64-bit
         * pattern as a long and Restore converts the bits back.
         */
        public static double OdometerReading = 0.0;
        /**
         * Highest speed kept across resets of VMax. It is changed only by SetAlltimeVMax and
         * TrySetAlltimeVMax and persisted under mAllTimeVMax.
         */
        public static float AllTimeVMax;
        /**
         * Three independent trip counters, each saved under its own mTripDistance key, with TripID
         * saved under mTripID.
         */
        public static float TripDistance = 0.0F;
        public static float TripDistance2 = 0.0F;
        public static float TripDistance3 = 0.0F;
        public static int TripID = 1;

        /**
         * Day and night brightness are saved as floats; UseDeviceBrightness is saved as a boolean
         * next to them.
         */
        public static float DayBrightness = defaultValues.dayBrightness;
        public static float NightBrightness = defaultValues.nightBrightness;
        public static boolean UseDeviceBrightness = false;

        /**
         * Coordinates kept as floats lose precision. Near latitude 51 the step between floats is
         * 2^-18 degrees, about 0.0000038, or roughly 0.4 m on the ground.
         */
        public static float LastLocationLat = 0.0F;
        public static float LastLocationLong = 0.0F;

        public static int FilterColour = defaultValues.filterColour;  //colour for the text filter
        public static int FilterDayColour = defaultValues.filterDayColour;  //colour for the text filter (day)
        public static int FilterNightColour = defaultValues.filterNightColour;  //colour for the text filter (night)
        public static int ScreenFilterColour = defaultValues.screenFilterColour;  //colour for the screen filter
        public static int ScreenFilterDayColour = defaultValues.screenFilterDayColour;  //colour for the screen filter (day)
        public static int ScreenFilterNightColour = defaultValues.screenFilterNightColour;  //colour for the screen filter (night)
        public static float Bearing;
        /**
         * Both transparency settings are stored as int indexes under mTitleBarTransparencyIndex
         * and mWindowTransparencyIndex.
         */
        public static int TitleBarTransparencyIndex = defaultValues.titleBarTransparencyIndex;

        public static int WindowTransparencyIndex = 0;

        /**
         * The four Float* values are stored under floatWidth, floatHeight, floatX and floatY, and
         * are 0 until assigned or restored.
         */
        public static int FloatWidth;
        public static int FloatHeight;
        public static int FloatX;
        public static int FloatY;

        /**
         * Starts as "day" and is persisted as a string under mDayNightAuto.
         */
        public static String DayNightAuto = "day";

        /**
         * The mock-provider flag, the latest Location and the provider name are never persisted
         * here; LatestLocation stays null until some caller assigns it.
         */
        public static boolean IsFromMockProvider = false;
        public static Location LatestLocation = null;
        public static String Provider;

        /**
         * Writes the persisted fields to the default SharedPreferences in one editor and then asks
         * ProfilesDatabase to update the row for ProfileId. Every exception, including the one
         * thrown when that update returns -1, is caught inside this method. Callers therefore get
         * no signal of failure, and preference writes already applied stay in place.
         */
        public static void Save(Context context) {

            try {
                // One editor collects every put below, and none of them become visible to readers
                // until apply() runs near the end.
                final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

                //region General prefs
                editor.putFloat("mDayBrightness", DayBrightness);
                editor.putBoolean("mPaused",Paused);
                editor.putFloat("mNightBrightness", NightBrightness);
                editor.putBoolean("mUseDeviceBrightness",UseDeviceBrightness);
                editor.putBoolean("mHUDMode", HUDMode);
                // A null ScreenMode would throw here, which skips apply() and the profile update,
                // so none of these writes would take effect.
                editor.putString("mScreenMode", ScreenMode.toString());
                editor.putInt("mOrientation", Orientation);
                editor.putBoolean("mRotationLocked", RotationLocked);

                editor.putInt("mSpeedUnit", SpeedUnit);

                editor.putInt("mFilterColour", FilterColour);
                editor.putInt("mFilterDayColour", FilterDayColour);
                editor.putInt("mFilterNightColour", FilterNightColour);
                editor.putInt("mScreenFilterColour", ScreenFilterColour);
                editor.putInt("mScreenFilterDayColour", ScreenFilterDayColour);
                editor.putInt("mScreenFilterNightColour", ScreenFilterNightColour);

                editor.putInt("mCustomColour1", CustomColour1);
                editor.putInt("mCustomColour2", CustomColour2);
                editor.putInt("mCustomColour3", CustomColour3);
                editor.putInt("mCustomColour4", CustomColour4);
                editor.putInt("mCustomColour5", CustomColour5);
                editor.putInt("mCustomColour6", CustomColour6);
                editor.putInt("mCustomColour7", CustomColour7);
                editor.putInt("mCustomColour8", CustomColour8);
                editor.putInt("mCustomColour9", CustomColour9);
                editor.putInt("mCustomColour10", CustomColour10);

                editor.putInt("mCustomScreenColour1", CustomScreenColour1);
                editor.putInt("mCustomScreenColour2", CustomScreenColour2);
                editor.putInt("mCustomScreenColour3", CustomScreenColour3);
                editor.putInt("mCustomScreenColour4", CustomScreenColour4);
                editor.putInt("mCustomScreenColour5", CustomScreenColour5);
                editor.putInt("mCustomScreenColour6", CustomScreenColour6);
                editor.putInt("mCustomScreenColour7", CustomScreenColour7);
                editor.putInt("mCustomScreenColour8", CustomScreenColour8);
                editor.putInt("mCustomScreenColour9", CustomScreenColour9);
                editor.putInt("mCustomScreenColour10", CustomScreenColour10);

                // Stores the bit pattern because there is no putDouble. For example, 0.0 becomes
                // 0L and 1.0 becomes 0x3FF0000000000000, and Restore must read this key with
                // getLong and convert it back.
                editor.putLong("mOdometerReading", Double.doubleToRawLongBits(OdometerReading));

                editor.putFloat("mAllTimeVMax", AllTimeVMax);
                editor.putFloat("mDistanceConvFactor", DistanceConversionFactor);
                editor.putBoolean("mRated", Rated);
                editor.putFloat("mVMax", VMax);
                editor.putFloat("mTripDistance", TripDistance);
                editor.putFloat("mTripDistance2", TripDistance2);
                editor.putFloat("mTripDistance3", TripDistance3);
                editor.putInt("mTripID",TripID);
                editor.putFloat("mRunningDistance", RunningDistance);
                editor.putFloat("mRunningMillis", RunningMillis);
                editor.putFloat("mElapsedTimeMillis", ElapsedTimeMillis);
                editor.putLong("mLatestTime", LatestTime);
                editor.putFloat("mAverageSpeed", AverageSpeed);
                editor.putFloat("mCurrentSpeed", CurrentSpeed);
                // Written back so a Save never drops the first-run time that Restore loaded.
                editor.putLong("mFirstRunDateTime",FirstRunDateTime);

                //options preferences.
                editor.putBoolean("showPauseResetPref", ShowPauseResetPref);
                editor.putBoolean("showClockPref", ShowClockPref);
                editor.putBoolean("showClockSecondsPref", ShowClockSecondsPref);
                editor.putBoolean("showTripPref", ShowTripPref);
                editor.putBoolean("showTripLeadingZerosPref", ShowTripLeadingZerosPref);
                editor.putBoolean("showCompassPref", ShowCompassPref);
                editor.putBoolean("showMaxPref", ShowMaxPref);
                editor.putBoolean("showAvePref", ShowAvePref);
                editor.putBoolean("showLogRecordPref", ShowLogRecordPref);
                editor.putBoolean("showAltimeterPref", ShowAltimeterPref);
                editor.putString("defineSatelliteIcon", defineSatelliteIcon);
                editor.putString("defineBatteryBarIcon", defineBatteryBarIcon);
                editor.putString("defineNumberAlignment", defineNumberAlignment);
                editor.putString("defineTripPrecision", defineTripPrecision);
                editor.putString("defineMaxPrecision", defineMaxPrecision);
                editor.putString("defineAvgPrecision", defineAvgPrecision);
                editor.putString("defineTripCapacity", defineTripCapacity);
                editor.putBoolean("showSegmentGlowPref", ShowSegmentGlowPref);

                editor.putBoolean("mWarningPersists", WarningPersists);
                editor.putBoolean("mLogging", Logging);
                // RouteId is stored under mRouteId and restored in the migration branch; the
                // initialised branch of Restore reads it too.
                editor.putInt("mRouteId", RouteId);

                editor.putFloat("mSpeedOffsetPC", SpeedOffsetPC);

                editor.putBoolean("mLitespeedMode", LitespeedModeEnabled);
                editor.putFloat("mLitespeedThreshold",LitespeedThreshold);

                editor.putBoolean("mSpeedTouchMode", SpeedTouchMode);
                editor.putFloat("mSpeedTouchThreshold", SpeedTouchThreshold);

                editor.putFloat("mLastLocationLat", LastLocationLat);
                editor.putFloat("mLastLocationLong", LastLocationLong);

                editor.putString("mDayNightAuto", DayNightAuto);

                editor.putFloat("mBearing", Bearing);

                editor.putBoolean("mAlwaysShowThreeSpeedDigits",AlwaysShowThreeSpeedDigits);
                editor.putBoolean("mSpeedPrecisionEnabled",SpeedPrecisionEnabled);

                editor.putBoolean("movingAveragePref",MovingAveragePref);

                editor.putBoolean("mShowTimer",ShowTimer);
                editor.putBoolean("mShowOdometer",ShowOdometer);

                editor.putBoolean("mSpeedWarningsOffOverride", SpeedWarningsOffOverride);

                editor.putBoolean("mGoogleMapTrafficEnabled",GoogleMapTrafficEnabled);
                editor.putInt("mGoogleMapType",GoogleMapType);

                editor.putBoolean("mShowBatPref", ShowBatPref);

                editor.putFloat("mConvFactor",ConversionFactor);

                editor.putInt("mTitleBarTransparencyIndex", TitleBarTransparencyIndex);

                editor.putInt("mWindowTransparencyIndex", WindowTransparencyIndex);

                editor.putInt("floatWidth", FloatWidth);
                editor.putInt("floatHeight", FloatHeight);

                editor.putInt("floatX", FloatX);
                editor.putInt("floatY", FloatY);

                editor.putBoolean("mShownSoundWarningPopup", ShownSoundWarningPopup);
                editor.putBoolean("mShownPinInfoPopup", ShownPinInfoPopup);

                // The active profile id is saved so that Restore can select the same profile on
                // the next start.
                editor.putInt("mProfileId", ProfileId);
                editor.putString("loggingIntervalSeconds",LoggingIntervalSeconds);

                editor.putString("mFontIndicator", FontIndicator);
                editor.putBoolean("showConfirmationPref", ShowConfirmationPref);
                editor.putBoolean("showPinPref", ShowPinPref);
                editor.putBoolean("showProfilePref", ShowProfilePref);
                editor.putBoolean("showFontPref", ShowFontPref);
                editor.putBoolean("showDayNightPref", ShowDayNightPref);
                editor.putBoolean("showSpeedlockPref", ShowSpeedlockPref);
                editor.putBoolean("showSpeedWarningPref", ShowSpeedWarningPref);
                editor.putBoolean("showGPSDialogPref", ShowGPSDialogPref);
                editor.putBoolean("showOdometerLeadingZerosPref", ShowOdometerLeadingZerosPref);

                editor.putBoolean("mUse24HourClockFormat", Use24HourClockFormat);
                editor.putBoolean("mHasSetClockFormat", HasSetClockFormat);

                editor.putBoolean("startPowerConnectedPref", Start_PowerConnected);
                editor.putBoolean("stopPowerDisconnectedPref", Stop_PowerDisconnected);
                editor.putBoolean("backgroundRunningChosenPref",BackgroundRunningChosen);
                editor.putBoolean("backgroundRunningEnabledPref", BackgroundRunningEnabled);

                // apply() updates the in-memory store at once and writes to disk in the
                // background, so the profile update below runs after the new values are already
                // visible to later reads.
                editor.apply();
                //endregion

                final ProfilesDatabase profilesDatabase = new ProfilesDatabase(context);
                // Runs only after apply(). A return of -1 is treated as failure.
                final long id = profilesDatabase.updateProfileFromPreferences(ProfileId);

                if (id == -1) {
                    // The surrounding catch absorbs this exception, so Save still returns
                    // normally.
                    throw new Exception("Unable to update Profile from preferences");
                }
            } catch (Exception e) {
            }
        }

        /**
         * Loads the static fields from the default SharedPreferences. If profiles are already
         * initialised, it reads a few app-level keys and hands ProfileId to
         * ProfilesDatabase.loadProfileFromDatabase. Otherwise it reads every flat key once,
         * updates the profile from the fields and records that profiles are now initialised. Any
         * exception ends the method silently, leaving the fields assigned so far as they are.
         */
        public static void Restore(Context context) {
            SharedPreferences pref;
            try {
                pref = PreferenceManager.getDefaultSharedPreferences(context);

                // The default is the current field value, so if an earlier Restore in this process
                // already set it to true, a missing key still yields true.
                ProfilesInitialised = pref.getBoolean("mProfilesInitialised", ProfilesInitialised);
                // This branch reads none of the display, colour or trip keys itself; only the
                // database call below can change those fields here.
                if (ProfilesInitialised) {

                    ProfileId = pref.getInt("mProfileId", ProfileId);
                    // Without a stored name, the localised default profile name from resources is
                    // used.
                    ProfileName = pref.getString("mProfileName",context.getString(R.string.profiles_default_profile_name));
                    RouteId = pref.getInt("mRouteId", RouteId);

                    Rated = pref.getBoolean("mRated", Rated);
                    FirstRunDateTime = pref.getLong("mFirstRunDateTime",FirstRunDateTime);
                    HasAcceptedDisclaimer = pref.getBoolean("mHasAcceptedDisclaimer", HasAcceptedDisclaimer);
                    LastRunVersionCode = pref.getInt("mLastRunVersionCode", LastRunVersionCode);
                    ShownSoundWarningPopup = pref.getBoolean("mShownSoundWarningPopup",ShownSoundWarningPopup);
                    ShownPinInfoPopup = pref.getBoolean("mShownPinInfoPopup", ShownPinInfoPopup);

                    Use24HourClockFormat = pref.getBoolean("mUse24HourClockFormat", Use24HourClockFormat);
                    HasSetClockFormat = pref.getBoolean("mHasSetClockFormat", HasSetClockFormat);

                    final ProfilesDatabase profilesDatabase = new ProfilesDatabase(context);
                    // Called after the app-level keys are read, so the profile load works with
                    // ProfileId taken from mProfileId.
                    profilesDatabase.loadProfileFromDatabase(ProfileId);

                }
                else {
                    // One-time full read. Each getter uses the field's current value as its
                    // default, so a key that is absent leaves that field unchanged.
                    DayBrightness = pref.getFloat("mDayBrightness", DayBrightness);
                    NightBrightness = pref.getFloat("mNightBrightness", NightBrightness);

                    Paused = pref.getBoolean("mPaused", Paused);
                    UseDeviceBrightness = pref.getBoolean("mUseDeviceBrightness", UseDeviceBrightness);
                    Orientation = pref.getInt("mOrientation", Orientation);
                    RotationLocked = pref.getBoolean("mRotationLocked", RotationLocked);
                    HUDMode = pref.getBoolean("mHUDMode", HUDMode);
                    SpeedUnit = pref.getInt("mSpeedUnit", SpeedUnit);
                    FilterColour = pref.getInt("mFilterColour", FilterColour);
                    FilterDayColour = pref.getInt("mFilterDayColour", FilterDayColour);
                    FilterNightColour = pref.getInt("mFilterNightColour", FilterNightColour);
                    ScreenFilterColour = pref.getInt("mScreenFilterColour", ScreenFilterColour);
                    ScreenFilterDayColour = pref.getInt("mScreenFilterDayColour", ScreenFilterDayColour);
                    ScreenFilterNightColour = pref.getInt("mScreenFilterNightColour", ScreenFilterNightColour);

                    CustomColour1 = pref.getInt("mCustomColour1", CustomColour1);
                    CustomColour2 = pref.getInt("mCustomColour2", CustomColour2);
                    CustomColour3 = pref.getInt("mCustomColour3", CustomColour3);
                    CustomColour4 = pref.getInt("mCustomColour4", CustomColour4);
                    CustomColour5 = pref.getInt("mCustomColour5", CustomColour5);
                    CustomColour6 = pref.getInt("mCustomColour6", CustomColour6);
                    CustomColour7 = pref.getInt("mCustomColour7", CustomColour7);
                    CustomColour8 = pref.getInt("mCustomColour8", CustomColour8);
                    CustomColour9 = pref.getInt("mCustomColour9", CustomColour9);
                    CustomColour10 = pref.getInt("mCustomColour10", CustomColour10);

                    CustomScreenColour1 = pref.getInt("mCustomScreenColour1", CustomScreenColour1);
                    CustomScreenColour2 = pref.getInt("mCustomScreenColour2", CustomScreenColour2);
                    CustomScreenColour3 = pref.getInt("mCustomScreenColour3", CustomScreenColour3);
                    CustomScreenColour4 = pref.getInt("mCustomScreenColour4", CustomScreenColour4);
                    CustomScreenColour5 = pref.getInt("mCustomScreenColour5", CustomScreenColour5);
                    CustomScreenColour6 = pref.getInt("mCustomScreenColour6", CustomScreenColour6);
                    CustomScreenColour7 = pref.getInt("mCustomScreenColour7", CustomScreenColour7);
                    CustomScreenColour8 = pref.getInt("mCustomScreenColour8", CustomScreenColour8);
                    CustomScreenColour9 = pref.getInt("mCustomScreenColour9", CustomScreenColour9);
                    CustomScreenColour10 = pref.getInt("mCustomScreenColour10", CustomScreenColour10);


                    //odometer reading is stored as the bits of a double; fall back to a float if stored as one
                    try {
                        // getLong throws ClassCastException when the key holds a float instead of
                        // a long. The default is the current value's bits, so a missing key
                        // converts back to the same OdometerReading.
                        OdometerReading = Double.longBitsToDouble(pref.getLong("mOdometerReading", Double.doubleToLongBits(OdometerReading)));
                    }catch (Exception e) {
                        // Fallback for a value stored as a float, which loses precision: near
                        // 12,345 the step between floats is about 0.001.
                        OdometerReading = pref.getFloat("mOdometerReading", (float)OdometerReading);
                    }

                    AllTimeVMax = pref.getFloat("mAllTimeVMax", AllTimeVMax);
                    DistanceConversionFactor = pref.getFloat("mDistanceConvFactor", DistanceConversionFactor);
                    Rated = pref.getBoolean("mRated", Rated);
                    TripDistance = pref.getFloat("mTripDistance", TripDistance);
                    TripDistance2 = pref.getFloat("mTripDistance2", TripDistance2);
                    TripDistance3 = pref.getFloat("mTripDistance3", TripDistance3);
                    TripID = pref.getInt("mTripID",TripID);
                    RunningDistance = pref.getFloat("mRunningDistance", RunningDistance);
                    CurrentSpeed = pref.getFloat("mCurrentSpeed", CurrentSpeed);
                    AverageSpeed = pref.getFloat("mAverageSpeed", AverageSpeed);
                    VMax = pref.getFloat("mVMax", VMax);
                    RunningMillis = pref.getFloat("mRunningMillis", RunningMillis);
                    ElapsedTimeMillis = pref.getFloat("mElapsedTimeMillis", ElapsedTimeMillis);
                    LatestTime = pref.getLong("mLatestTime", LatestTime);
                    // FirstRunDateTime is read here and also in the other branch, so both paths
                    // keep the stored first-run time.
                    FirstRunDateTime = pref.getLong("mFirstRunDateTime", FirstRunDateTime);

                    //options preferences
                    ShowPauseResetPref = pref.getBoolean("showPauseResetPref", ShowPauseResetPref);
                    ShowClockPref = pref.getBoolean("showClockPref", ShowClockPref);
                    ShowClockSecondsPref = pref.getBoolean("showClockSecondsPref", ShowClockSecondsPref);
                    ShowTripPref = pref.getBoolean("showTripPref", ShowTripPref);
                    ShowTripLeadingZerosPref = pref.getBoolean("showTripLeadingZerosPref", ShowTripLeadingZerosPref);
                    ShowCompassPref = pref.getBoolean("showCompassPref", ShowCompassPref);
                    ShowMaxPref = pref.getBoolean("showMaxPref", ShowMaxPref);
                    ShowAvePref = pref.getBoolean("showAvePref", ShowAvePref);
                    ShowLogRecordPref = pref.getBoolean("showLogRecordPref", ShowLogRecordPref);
                    ShowAltimeterPref = pref.getBoolean("showAltimeterPref", ShowAltimeterPref);

                    defineSatelliteIcon = pref.getString("defineSatelliteIcon", defineSatelliteIcon);
                    defineBatteryBarIcon = pref.getString("defineBatteryBarIcon", defineBatteryBarIcon);
                    defineNumberAlignment = pref.getString("defineNumberAlignment", defineNumberAlignment);
                    defineTripPrecision = pref.getString("defineTripPrecision", defineTripPrecision);
                    defineMaxPrecision = pref.getString("defineMaxPrecision", defineMaxPrecision);
                    defineAvgPrecision = pref.getString("defineAvgPrecision", defineAvgPrecision);
                    defineTripCapacity = pref.getString("defineTripCapacity", defineTripCapacity);

                    ShowSegmentGlowPref = pref.getBoolean("showSegmentGlowPref", ShowSegmentGlowPref);
                    WarningPersists = pref.getBoolean("mWarningPersists", WarningPersists);
                    Logging = pref.getBoolean("mLogging", Logging);
                    // RouteId is read in both branches, so a saved route id survives either path.
                    RouteId = pref.getInt("mRouteId", RouteId);

                    SpeedOffsetPC = pref.getFloat("mSpeedOffsetPC", SpeedOffsetPC);

                    LitespeedModeEnabled = pref.getBoolean("mLitespeedMode", LitespeedModeEnabled);
                    LitespeedThreshold = pref.getFloat("mLitespeedThreshold",LitespeedThreshold);

                    SpeedTouchMode = pref.getBoolean("mSpeedTouchMode", SpeedTouchMode);
                    SpeedTouchThreshold = pref.getFloat("mSpeedTouchThreshold", SpeedTouchThreshold);

                    LastLocationLat = pref.getFloat("mLastLocationLat", LastLocationLat);
                    LastLocationLong = pref.getFloat("mLastLocationLong", LastLocationLong);

                    DayNightAuto = pref.getString("mDayNightAuto", DayNightAuto);

                    Bearing = pref.getFloat("mBearing", Bearing);

                    // Save never writes touchMenuEnabledPref, so this reads only a value stored
                    // some other way.
                    TouchMenuEnabledPref = pref.getBoolean("touchMenuEnabledPref", TouchMenuEnabledPref);

                    AlwaysShowThreeSpeedDigits = pref.getBoolean("mAlwaysShowThreeSpeedDigits",AlwaysShowThreeSpeedDigits);
                    SpeedPrecisionEnabled = pref.getBoolean("mSpeedPrecisionEnabled",SpeedPrecisionEnabled);

                    MovingAveragePref = pref.getBoolean("movingAveragePref",MovingAveragePref);

                    ShowTimer = pref.getBoolean("mShowTimer",ShowTimer);
                    ShowOdometer = pref.getBoolean("mShowOdometer",ShowOdometer);

                    SpeedWarningsOffOverride = pref.getBoolean("mSpeedWarningsOffOverride", SpeedWarningsOffOverride);

                    GoogleMapTrafficEnabled = pref.getBoolean("mGoogleMapTrafficEnabled",GoogleMapTrafficEnabled);
                    GoogleMapType = pref.getInt("mGoogleMapType",GoogleMapType);

                    // defineScreenMode is read here and in SetValues but not written by Save.
                    defineScreenMode = pref.getString("defineScreenMode", defineScreenMode);

                    ShowBatPref = pref.getBoolean("mShowBatPref", ShowBatPref);

                    ConversionFactor = pref.getFloat("mConvFactor", ConversionFactor);

                    // These two keys are read the same way as in the initialised branch above.
                    HasAcceptedDisclaimer = pref.getBoolean("mHasAcceptedDisclaimer", HasAcceptedDisclaimer);
                    LastRunVersionCode = pref.getInt("mLastRunVersionCode", LastRunVersionCode);

                    TitleBarTransparencyIndex = pref.getInt("mTitleBarTransparencyIndex", TitleBarTransparencyIndex);

                    WindowTransparencyIndex = pref.getInt("mWindowTransparencyIndex", WindowTransparencyIndex);

                    FloatWidth = pref.getInt("floatWidth", FloatWidth);
                    FloatHeight = pref.getInt("floatHeight", FloatHeight);

                    FloatX = pref.getInt("floatX", FloatX);
                    FloatY = pref.getInt("floatY", FloatY);

                    // If no mode was stored, the default is the text of screen.FULL.
                    final String screenModeName = pref.getString("mScreenMode", screen.FULL.toString());

                    ShownSoundWarningPopup = pref.getBoolean("mShownSoundWarningPopup",ShownSoundWarningPopup);
                    ShownPinInfoPopup = pref.getBoolean("mShownPinInfoPopup",ShownPinInfoPopup);

                    // The mode is converted only after the string is read, using screen.toMyEnum
                    // on the stored text.
                    ScreenMode = screen.toMyEnum(screenModeName);

                    ProfileId = pref.getInt("mProfileId", ProfileId);
                    // Same fallback to the localised default profile name as in the first branch.
                    ProfileName = pref.getString("mProfileName",context.getString(R.string.profiles_default_profile_name));

                    LoggingIntervalSeconds = pref.getString("loggingIntervalSeconds",LoggingIntervalSeconds);

                    FontIndicator = pref.getString("mFontIndicator", FontIndicator);

                    ShowConfirmationPref = pref.getBoolean("showConfirmationPref",ShowConfirmationPref);
                    ShowPinPref = pref.getBoolean("showPinPref",ShowPinPref);
                    ShowProfilePref = pref.getBoolean("showProfilePref",ShowProfilePref);
                    ShowFontPref = pref.getBoolean("showFontPref",ShowFontPref);
                    ShowDayNightPref = pref.getBoolean("showDayNightPref",ShowDayNightPref);
                    ShowSpeedlockPref = pref.getBoolean("showSpeedlockPref",ShowSpeedlockPref);
                    ShowSpeedWarningPref = pref.getBoolean("showSpeedWarningPref",ShowSpeedWarningPref);
                    ShowGPSDialogPref = pref.getBoolean("showGPSDialogPref",ShowGPSDialogPref);
                    ShowOdometerLeadingZerosPref = pref.getBoolean("showOdometerLeadingZerosPref",ShowOdometerLeadingZerosPref);

                    Use24HourClockFormat = pref.getBoolean("mUse24HourClockFormat", Use24HourClockFormat);
                    HasSetClockFormat = pref.getBoolean("mHasSetClockFormat", HasSetClockFormat);

                    //power connection and background running
                    Start_PowerConnected = pref.getBoolean("startPowerConnectedPref", Start_PowerConnected);
                    Stop_PowerDisconnected = pref.getBoolean("stopPowerDisconnectedPref", Stop_PowerDisconnected);
                    BackgroundRunningChosen = pref.getBoolean("backgroundRunningChosenPref",BackgroundRunningChosen);
                    BackgroundRunningEnabled = pref.getBoolean("backgroundRunningEnabledPref", BackgroundRunningEnabled);

                    //update profile with preferences
                    final ProfilesDatabase profilesDatabase = new ProfilesDatabase(context);
                    // Called after every field above has been assigned; its return value is not
                    // checked here, unlike in Save.
                    profilesDatabase.updateProfileFromPreferences(ProfileId);

                    // Once this flag is stored, later Restore calls take the first branch. If
                    // anything above threw, the flag stays false and the next Restore repeats this
                    // full read.
                    ProfilesInitialised = true;
                    // A separate editor writes only the flag, using apply() so the write happens
                    // in the background.
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putBoolean("mProfilesInitialised", ProfilesInitialised);
                    edit.apply();
                }
            }
            catch (Exception e) {
            }
        }

        /**
         * Clears only the session maximum; AllTimeVMax keeps its value.
         */
        public static void ResetVMax() {
            VMax = 0;
        }

        /**
         * Sets the current speed to zero without changing VMax.
         */
        public static void ResetCurrentSpeed() {
            CurrentSpeed = 0;
        }

        /**
         * Re-reads the display and behaviour options using literal defaults instead of the current
         * field values. A missing key therefore resets its field to that literal rather than
         * leaving it as it is. Use24HourClockFormat is the one exception, defaulting to its
         * current value. Colours, trip values, the profile and ProfilesDatabase are not touched.
         */
        public static void SetValues(Context context) {
            try {
                // Reads the same default SharedPreferences that Save and Restore use, so the
                // option keys match those written by Save.
                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

                //options preferences
                ShowPauseResetPref = settings.getBoolean("showPauseResetPref", true);
                ShowClockPref = settings.getBoolean("showClockPref", true);
                ShowClockSecondsPref = settings.getBoolean("showClockSecondsPref", true);
                ShowTripPref = settings.getBoolean("showTripPref", true);
                ShowTripLeadingZerosPref = settings.getBoolean("showTripLeadingZerosPref", false);
                ShowCompassPref = settings.getBoolean("showCompassPref", true);
                ShowMaxPref = settings.getBoolean("showMaxPref", true);
                ShowAvePref = settings.getBoolean("showAvePref", true);
                ShowLogRecordPref = settings.getBoolean("showLogRecordPref", true);
                ShowAltimeterPref = settings.getBoolean("showAltimeterPref", true);

                defineSatelliteIcon = settings.getString("defineSatelliteIcon", "1");
                defineBatteryBarIcon = settings.getString("defineBatteryBarIcon", "1");
                defineNumberAlignment = settings.getString("defineNumberAlignment", "2");
                defineTripPrecision = settings.getString("defineTripPrecision", "0");
                defineMaxPrecision = settings.getString("defineMaxPrecision", "0");
                defineAvgPrecision = settings.getString("defineAvgPrecision", "0");
                defineTripCapacity = settings.getString("defineTripCapacity", "0");

                // defineScreenMode is refreshed here even though Save does not write it.
                defineScreenMode = settings.getString("defineScreenMode", "0");

                ShowSegmentGlowPref = settings.getBoolean("showSegmentGlowPref", false);

                TouchMenuEnabledPref = settings.getBoolean("touchMenuEnabledPref",true);

                LoggingIntervalSeconds = settings.getString("loggingIntervalSeconds","10");

                // The default here is true, while the field starts false, so with the key absent
                // this turns three-digit display on.
                AlwaysShowThreeSpeedDigits = settings.getBoolean("mAlwaysShowThreeSpeedDigits",true);
                SpeedPrecisionEnabled = settings.getBoolean("mSpeedPrecisionEnabled",false);

                MovingAveragePref = settings.getBoolean("movingAveragePref",true);

                ShowConfirmationPref = settings.getBoolean("showConfirmationPref", true);
                ShowPinPref = settings.getBoolean("showPinPref", true);
                ShowProfilePref = settings.getBoolean("showProfilePref", true);
                ShowFontPref = settings.getBoolean("showFontPref", true);
                ShowDayNightPref = settings.getBoolean("showDayNightPref", true);
                ShowSpeedlockPref = settings.getBoolean("showSpeedlockPref", true);
                ShowSpeedWarningPref = settings.getBoolean("showSpeedWarningPref",true);
                ShowGPSDialogPref = settings.getBoolean("showGPSDialogPref",true);
                ShowOdometerLeadingZerosPref = settings.getBoolean("showOdometerLeadingZerosPref", false);

                // Keeps the current clock format when the key is absent; HasSetClockFormat is not
                // read here.
                Use24HourClockFormat = settings.getBoolean("mUse24HourClockFormat", Use24HourClockFormat);

                //power connection and background running
                Start_PowerConnected = settings.getBoolean("startPowerConnectedPref", false);
                // All four power and background flags default to false when their keys are absent.
                Stop_PowerDisconnected = settings.getBoolean("stopPowerDisconnectedPref", false);
                BackgroundRunningChosen = settings.getBoolean("backgroundRunningChosenPref",false);
                BackgroundRunningEnabled = settings.getBoolean("backgroundRunningEnabledPref", false);

            }
            catch (Exception e) {
            }
        }

        /**
         * Writes only mSpeedUnit, so a speed unit change can be stored without running the full
         * Save and profile update.
         */
        public static void SaveSpeedUnit(Context context) {

            try {
                final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putInt("mSpeedUnit", SpeedUnit);
                editor.apply();
            }
            catch (Exception e) {
            }
        }

        /**
         * Writes one boolean key and leaves the static fields as they are. If the key is one that
         * Save also writes, a later Save stores the field's value over it. A null context, or a
         * key that TextUtils.isEmpty reports as null or "", makes the call do nothing.
         */
        public static void SaveBooleanPreference(Context context, String preferenceKey, boolean value) {
            try {
                if (context != null && !TextUtils.isEmpty(preferenceKey)) {
                    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    // Guards against a null store before creating an editor; any exception is
                    // swallowed, so the call never throws.
                    if (preferences != null) {
                        final SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(preferenceKey, value);
                        editor.apply();
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Same guards and behaviour as SaveBooleanPreference, but writes an int with putInt.
         */
        public static void SaveIntPreference(Context context, String preferenceKey, int value) {
            try {
                if (context != null && !TextUtils.isEmpty(preferenceKey)) {
                    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    if (preferences != null) {
                        final SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt(preferenceKey,value);
                        editor.apply();
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Same guards and behaviour as SaveBooleanPreference, but writes a float with putFloat.
         */
        public static void SaveFloatPreference(Context context, String preferenceKey, float value) {
            try {
                if (context != null && !TextUtils.isEmpty(preferenceKey)) {
                    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    if (preferences != null) {
                        final SharedPreferences.Editor editor = preferences.edit();
                        editor.putFloat(preferenceKey, value);
                        editor.apply();
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Assigns unconditionally, so unlike TrySetAlltimeVMax this can lower the all-time
         * maximum.
         */
        public static void SetAlltimeVMax(float speed) {
            AllTimeVMax = speed;
        }

        /**
         * Uses a strict comparison. With AllTimeVMax at 30, a speed of 30 leaves it unchanged and
         * 31 raises it to 31; a NaN speed never compares greater, so it is never stored.
         */
        public static void TrySetAlltimeVMax(float speed) {
            if (speed > AllTimeVMax) {
                AllTimeVMax = speed;
            }
        }

        /**
         * Assigns unconditionally, so it can also lower the session maximum.
         */
        public static void SetVMax(float speed) {
            VMax = speed;
        }

        /**
         * Raises VMax only when the speed is strictly greater, the same rule as TrySetAlltimeVMax.
         */
        public static void TrySetVMax(float speed) {
            if (speed > VMax) {
                VMax = speed;
            }
        }

        /**
         * Stores the speed and raises VMax when it is exceeded. With VMax at 20, a speed of 25
         * makes VMax 25, and a speed of 15 leaves it at 20. AllTimeVMax is not updated here.
         */
        public static void SetCurrentSpeed(float speed) {
            CurrentSpeed = speed;
            if (speed > Preferences.VMax) {
                SetVMax(speed);
            }
        }

}
