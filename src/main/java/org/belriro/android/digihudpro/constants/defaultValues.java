package org.belriro.android.digihudpro.constants;

import org.belriro.android.digihudpro.helpers.screen;

/**
 * Values used when no saved preference exists. Many copy constantValues, so changing a default
 * there changes it here too.
 */
public final class defaultValues {

	// Options for themes
	public static final String fontIndicator = constantValues.FONT_DEFAULT;
	public static final int windowTransparencyIndex = 0;
	public static final int titleBarTransparencyIndex = 7;

	public static final boolean showTripPref = true;
	public static final boolean logging = false;
	/**
	 * Held as a string like the other list-style options below, so it needs parsing before use as
	 * a number.
	 */
	public static final String loggingIntervalSeconds = "10";
	public static final boolean showMaxPref = true;
	public static final boolean showAvePref = true;
	public static final boolean showBatPref = true;
	public static final boolean showCompassPref = true;
	public static final boolean showAltimeterPref = true;
	public static final boolean showProfilePref = true;

	public static final boolean showPauseResetPref = true;
	public static final boolean showFontPref = true;
	public static final boolean showDayNightPref = true;
	public static final boolean showClockPref = true;
	public static final boolean showSegmentGlowPref = false; // Make segment 'glow'
	public static final boolean showClockSecondsPref = true; // if true, shows seconds, false just hours + minutes

	public static final boolean showLogRecordPref = true;
	public static final boolean alwaysShowThreeSpeedDigits = true; // true, pads speed digits to three always even if zero. false, only shows digits > 0

	public static final boolean showTripLeadingZerosPref = false; // if true, pads with leading zeros
	public static final boolean showOdometerLeadingZerosPref = false;
	public static final boolean showSpeedlockPref = true;

	public static final boolean movingAveragePref = true;
	public static final boolean showPinPref = true;
	public static final boolean showSpeedWarningPref = true;
	public static final boolean showGPSDialogPref = true;
	public static final boolean showConfirmationPref = true;
	public static final boolean shownPinInfoPopup = false; // set to true once pin has been used
	public static final boolean shownSoundWarningPopup = false;
	public static final boolean googleMapTrafficEnabled = false;
	public static final int googleMapType = 3; // terrain map type
	public static final boolean speedWarningsOffOverride = false;
	public static final boolean analyticsOptOutPref = true;
	public static final boolean rotationLocked = false;
	public static final boolean touchMenuEnabledPref = true;

	//Options for User Preferences
	public static final boolean powerOnConnectedPref = false;
	public static final boolean powerOffDisconnectedPref = false;
	public static final boolean backgroundRunningEnabledPref = false;
	public static final boolean backgroundRunningChosenPref = false;
	public static final String defineTripCapacity = "0";
	public static final String defineScreenMode = "0";
	public static final String defineTripPrecision = "0";
	public static final String defineAvgPrecision = "0";
	public static final String defineMaxPrecision = "0";
	public static final String defineBatteryBarIcon = "1"; //Icon or bar to display battery status. 1 for icon, anything else for bar
	public static final String defineSatelliteIcon = "1"; //Icon or bar to display satellite signal. 1 for icon, anything else for bar
	public static final String defineNumberAlignment = "2";

	public static final boolean hUDMode = false; //HUD Mode - warps the text
	public static final boolean litespeedModeEnabled = false; //Screensaver 'litespeed' mode
	public static final boolean speedPrecisionEnabled = false; //Shows decimal place on speed

	public static final boolean showOdometer = false;  //Option needing to be set in order to display odometer
	public static final boolean showTimer = false;  //Option needing to be set in order to display elapsed timer
	public static final boolean speedTouchMode = false; //Screensaver 'speed touch' mode for touchscreen users

	//pause default values
	public static final boolean paused = false;
	public static final float runningMillis = 0;
	public static final float runningDistance = 0;

	public static final float tripDistance = 0.0f;
	public static final float tripDistance2 = 0.0f;
	public static final float tripDistance3 = 0.0f;
	public static final double odometerReading = 0.0;

	/**
	 * Kept as float, which holds about 7 significant digits: 51.12345 survives, 51.1234567 is
	 * rounded.
	 */
	public static final float lastLocationLat = 0.0f; //for new trip button
	public static final float lastLocationLong = 0.0f;

	public static final float averageSpeed = 0.0f;
	public static final float elapsedTimeMillis = 0.0f;
	/**
	 * Both brightness defaults equal constantValues.DEFAULT_BRIGHTNESS and sit in the 0 to 1 range
	 * that WindowManager.LayoutParams.screenBrightness takes.
	 */
	public static final float nightBrightness = 0.75f;
	public static final float dayBrightness = 0.75f;
	public static final boolean useDeviceBrightness = false;
	public static final float darkerFilterAlpha = 0.3f;

	/**
	 * Must be exactly "day" or "night" to force a mode; any other text falls back to the day state
	 * check in BaseAppCompatActivity.
	 */
	public static final String dayNightAuto = "day"; //day, night or auto
	public static final String profileName = "New";
	public static final int profileId = 1;
	public static final int customColour1 = constantValues.DEFAULT_COLOUR_1;
	public static final int customColour2 = constantValues.DEFAULT_COLOUR_2;
	public static final int customColour3 = constantValues.DEFAULT_COLOUR_3;
	public static final int customColour4 = constantValues.DEFAULT_COLOUR_4;
	public static final int customColour5 = constantValues.DEFAULT_COLOUR_5;
	public static final int customColour6 = constantValues.DEFAULT_COLOUR_6;
	public static final int customColour7 = constantValues.DEFAULT_COLOUR_7;
	public static final int customColour8 = constantValues.DEFAULT_COLOUR_8;
	public static final int customColour9 = constantValues.DEFAULT_COLOUR_9;
	public static final int customColour10 = constantValues.DEFAULT_COLOUR_10;

	public static final int customScreenColour1 = constantValues.DEFAULT_SCREEN_COLOUR_1;
	public static final int customScreenColour2 = constantValues.DEFAULT_SCREEN_COLOUR_2;
	public static final int customScreenColour3 = constantValues.DEFAULT_SCREEN_COLOUR_3;
	public static final int customScreenColour4 = constantValues.DEFAULT_SCREEN_COLOUR_4;
	public static final int customScreenColour5 = constantValues.DEFAULT_SCREEN_COLOUR_5;
	public static final int customScreenColour6 = constantValues.DEFAULT_SCREEN_COLOUR_6;
	public static final int customScreenColour7 = constantValues.DEFAULT_SCREEN_COLOUR_7;
	public static final int customScreenColour8 = constantValues.DEFAULT_SCREEN_COLOUR_8;
	public static final int customScreenColour9 = constantValues.DEFAULT_SCREEN_COLOUR_9;
	public static final int customScreenColour10 = constantValues.DEFAULT_SCREEN_COLOUR_10;
	/**
	 * Defaults to mph, so convFactor and distanceConvFactor below use the mph and mile factors.
	 * Changing one without the others mixes units.
	 */
	public static final int speedUnit = constantValues.DEFAULT_SPEED_UNIT;
	public static final boolean hasAcceptedDisclaimer = false; // to trigger disclaimer dialog on first run
	public static final boolean profilesInitialised = false; // set to true once default profile has been created
	public static final int screenFilterColour = constantValues.DEFAULT_SCREENFILTER_COLOUR;
	public static final int screenFilterDayColour = constantValues.DEFAULT_SCREENFILTER_DAY_COLOUR;
	public static final int screenFilterNightColour = constantValues.DEFAULT_SCREENFILTER_NIGHT_COLOUR;
	public static final int filterDayColour = constantValues.DEFAULT_FILTER_DAY_COLOUR;
	public static final int filterNightColour = constantValues.DEFAULT_FILTER_NIGHT_COLOUR;
	public static final int filterColour = constantValues.DEFAULT_FILTER_COLOUR;

	//trip ids
	public static final int tripID = 1;
	public static final int floatX = 0; //Used for defining floating pin settings
	public static final int floatY = 0;
	public static final int floatHeight = 0;
	public static final int floatWidth = 0;
	public static final int orientation = 1; // portrait
	public static final boolean warningPersists = false;

	// current speed value
	public static final float currentSpeed = 0.0f;

	// start value for maximum recorded speed
	public static final float vMax = 0.0f;

	//first run date time in milliseconds from System
	public static final long firstRunDateTime = System.currentTimeMillis();
	public static final boolean movingAverage = false; // supports toggle buttons

	/**
	 * Speed in m/s times this gives mph: 13.4 m/s is about 30 mph.
	 */
	public static final float convFactor = constantValues.MPH_CONVERSION;
	/**
	 * Metres divided by this give miles: 3218.688 m is 2 miles.
	 */
	public static final float distanceConvFactor = constantValues.MILE_CONVERSION;
	public static final int routeId = 1;
	public static final float allTimeVMax = 0;

	public static final float litespeedThreshold = constantValues.LITESPEED_THRESHOLD;
	public static final float speedTouchThreshold = constantValues.SPEEDTOUCH_THRESHOLD;

	public static final float altitudeReading = 0.0f;
	public static final float speedOffsetPC = 0.0f;
	public static final float bearing = 0.0f;
	/**
	 * Android requires versionCode to be a positive integer, so any installed versionCode is
	 * greater than this default.
	 */
	public static final int lastRunVersionCode = 0;

	public static final long latestTime = System.currentTimeMillis();

	//set default screen mode
	public static final screen screenMode = screen.FULL;
}
