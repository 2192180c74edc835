/*
 * Holds the app's fixed values as static finals: preference file names, service and notification
 * identifiers, location update limits, unit labels, conversion factors, speed thresholds and
 * default colours. The class has no state or methods. defaultValues copies several of these as the
 * starting values for user preferences: the colour sets, the speed unit, the mph and mile factors,
 * both speed thresholds and the default font.
 */
package org.belriro.android.digihudpro.constants;

import android.graphics.Color;

import org.belriro.android.digihudpro.R;

public final class constantValues {

	// Package Information
	public static final String SHAREDPREFS_NAME = "org.belriro.android.digihudpro_preferences"; // read + write sharedPrefs
	public static final String SHAREDPREFS_BACKUP_KEY = "preferences"; // backup sharedPrefs
	public static final String TAG = "DigiHUD Pro";
	public static final String GOOGLE_MAPS_APK_NAMESPACE = "com.google.android.apps.maps";
	public static final boolean GOOGLE_MAPS_ENABLED = true;
	public static final int FOREGROUND_SERVICE_ID =223332222;
	public static final String CHANNEL_ID = "org.belriro.android.digihudpro"; // the channel id for the foreground service
	public static final String FOREGROUND_POWERON_SERVICE_ACTION = "Stop";
	public static final String FOREGROUND_POWERON_NOTIFICATION_ACTION_LABEL = "Close";

	public static final int STATS_DIALOG = 0;

	public static final float TESTING_SPEED_INCREMENT = 0.2f;
	public static final float TESTING_MAX_SPEED = 50;

	// min distance and time for location updates
	public static final long LOCATION_UPDATES_MIN_TIME = 50;
	/**
	 * A zero distance with the 50 ms time above means location updates are limited by time alone.
	 */
	public static final float LOCATION_UPDATES_MIN_DISTANCE = 0.0f;

	public static final int LOG_FILE_START_ID = 1; // the id for the log file name that is incremented

	public static final boolean SCREENSAVER_ENABLED = false;
	public static final int SCREENSAVER_TIMEOUT = 10;
	public static final boolean TESTING_ENABLED = false; // set true to use fake speeds

	// Options for themes
	public static final String FONT_BTTF = "a_";
	/**
	 * This equals FONT_BTTF, so the default theme and that theme share one font indicator;
	 * defaultValues.fontIndicator takes this one.
	 */
	public static final String FONT_DEFAULT = "a_";

	// UOM
	public static final String KILOMETER_UNIT = "km";
	public static final String MILE_UNIT = "mi";
	public static final String NM_UNIT = "nmi";

	// Number constants
	public static final float KPH_CONVERSION = 3.6f;
	/**
	 * Speed multipliers from metres per second: 10 m/s × 3.6 = 36 km/h, and 10 m/s × 2.2369 ≈
	 * 22.37 mph.
	 */
	public static final float MPH_CONVERSION = 2.2369f;
	/**
	 * Metres to feet: 100 m × 3.2808 = 328.08 ft.
	 */
	public static final float FEET_CONVERSION = 3.2808f;
	/**
	 * Metres per second to knots: 10 m/s × 1.9438444 ≈ 19.44 kn.
	 */
	public static final float KTS_CONVERSION = 1.9438444f;
	/**
	 * Metres in a statute mile, used as a divisor: 3218.688 m / 1609.344 = 2 mi. defaultValues
	 * pairs it with MPH_CONVERSION as the default distance factor.
	 */
	public static final float MILE_CONVERSION = 1609.344f;
	/**
	 * Metres in a nautical mile: 3704 m / 1852 = 2 nmi.
	 */
	public static final float NM_CONVERSION = 1852f;
	public static final float KILOMETER_CONVERSION = 1000f;

	//Screensaver speed thresholds and speed debouncing
	public static final float MINIMUM_MOVING_SPEED = 0.75f; // minimum speed to consider as moving - removes gps drift variation
	public static final long PAUSE_ANIMATION_FRAME_DELAY_MILLIS = 400; // Pause animation frame delay
	/**
	 * Both thresholds are copied into defaultValues as the starting litespeed and speed-touch
	 * thresholds.
	 */
	public static final float LITESPEED_THRESHOLD = 31.2970f; // threshold for litespeed alert
	public static final float SPEEDTOUCH_THRESHOLD = 13.4559f; // threshold for screensaver speed touch mode alert
	/**
	 * A fraction, not a percentage: 0.8 means 80 % volume.
	 */
	public static final float SPEED_WARNING_VOLUME_PERCENT = 0.8f;
	public static final int SPEED_WARNING_REPEAT_DELAY = 900;
	public static final int SPEED_WARNING_REPEAT_COUNT = 1;

	public static final String LOG_FILE_FOLDER_NAME = "routes";

	//colour defined by user choice
	public static final int DEFAULT_COLOUR_1 = Color.RED;
	/**
	 * The ten DEFAULT_COLOUR values seed defaultValues.customColour1 to customColour10 one to one.
	 */
	public static final int DEFAULT_COLOUR_2 = Color.rgb(255, 128, 0);;
	public static final int DEFAULT_COLOUR_3 = Color.YELLOW;
	public static final int DEFAULT_COLOUR_4 = Color.GREEN;
	public static final int DEFAULT_COLOUR_5 = Color.BLUE;
	public static final int DEFAULT_COLOUR_6 = Color.CYAN;
	public static final int DEFAULT_COLOUR_7 = Color.MAGENTA;
	public static final int DEFAULT_COLOUR_8 = Color.rgb(141, 220, 57); //quasi-tesla green
	public static final int DEFAULT_COLOUR_9 = Color.rgb(207, 207, 207);
	public static final int DEFAULT_COLOUR_10 = Color.WHITE;

	/**
	 * On the 0 to 1 scale of WindowManager.LayoutParams.screenBrightness, this is the same figure
	 * defaultValues uses for both day and night brightness.
	 */
	public static final float DEFAULT_BRIGHTNESS = 0.75f;

	/**
	 * The screen colour set seeds customScreenColour1 to customScreenColour10; it differs from the
	 * text set only at 7, a muted green, and 8, black.
	 */
	public static final int DEFAULT_SCREEN_COLOUR_1 = Color.RED;
	public static final int DEFAULT_SCREEN_COLOUR_2 = Color.rgb(255, 128, 0);;
	public static final int DEFAULT_SCREEN_COLOUR_3 = Color.YELLOW;
	public static final int DEFAULT_SCREEN_COLOUR_4 = Color.GREEN;
	public static final int DEFAULT_SCREEN_COLOUR_5 = Color.BLUE;
	public static final int DEFAULT_SCREEN_COLOUR_6 = Color.CYAN;
	public static final int DEFAULT_SCREEN_COLOUR_7 = Color.rgb(147, 163, 114);
	public static final int DEFAULT_SCREEN_COLOUR_8 = Color.BLACK;
	public static final int DEFAULT_SCREEN_COLOUR_9 = Color.rgb(207, 207, 207);
	public static final int DEFAULT_SCREEN_COLOUR_10 = Color.WHITE;

	/**
	 * A string resource id, not a factor. defaultValues pairs it with MPH_CONVERSION and
	 * MILE_CONVERSION, so changing the default unit means changing those two defaults to match.
	 */
	public static final int DEFAULT_SPEED_UNIT = R.string.mph;  // mph
	/**
	 * BaseAppCompatActivity compares the Preferences value against "day" and "night"; any other
	 * value picks brightness from the day state.
	 */
	public static final String DAY_NIGHT_DEFAULT = "day"; // options: day/night/auto

	public static final int DEFAULT_SCREENFILTER_COLOUR = Color.BLACK;
	public static final int DEFAULT_SCREENFILTER_DAY_COLOUR = Color.BLACK;
	public static final int DEFAULT_SCREENFILTER_NIGHT_COLOUR = Color.BLACK;

	// Filter settings
	public static final int DEFAULT_FILTER_DAY_COLOUR = Color.CYAN;
	public static final int DEFAULT_FILTER_NIGHT_COLOUR = Color.RED;
	public static final int DEFAULT_FILTER_COLOUR = Color.CYAN;

	//fonts
	public static final long TOAST_FONT_SIZE = 20;

	//battery threshold colours
	public static final int BATTERY_DEFAULT_LOW_COLOUR = Color.GREEN;
	public static final int BATTERY_DEFAULT_MEDIUM_COLOUR = Color.rgb(255, 144, 0);
	public static final int BATTERY_DEFAULT_HIGH_COLOUR = Color.rgb(255, 0, 0);

	//Speed warning
	public static final int DEFAULT_SPEEDWARNING_COLOUR = Color.RED;

	// KML track arrow
	public static final String DEFAULT_KML_ARROW_COLOUR = "ccffff00"; // colour in AABBGGRR order
	public static final String DEFAULT_KML_ARROW_URL = "http://hud-blog.example/blog/wp-content/uploads/2020/06/track_arrow.png";
}
