/*
 * Stateless static helpers. Each sun-time method builds a new calculation from
 * Preferences.LastLocationLat, Preferences.LastLocationLong and the current time in the default
 * time zone.
 */
package org.belriro.android.digihudpro.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.belriro.android.digihudpro.R;

import java.util.Calendar;
import java.util.TimeZone;

import solar.position.SunTimesCalculator;

/**
 * Small helpers shared by the screens: toasts, device checks and the day / night state at the last
 * known location.
 */
public class misc {

    public static void makeShortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void makeShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void makeLongToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void makeLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static boolean isNetworkConnected(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the lack of an active network both give false.
        final NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // Flags of 0 ask for no extra detail; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void hideKeyboard(Activity activity) {
        final View view = activity.getCurrentFocus();
        // With no focused view there is no window token to use, so nothing is hidden.
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        // Any result other than SUCCESS, including one that asks for an update, counts as
        // unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Sunrise, sunset and day state of today at the last known location.
     */
    private static SunTimesCalculator sunTimes() {
        final SunTimesCalculator calculator = new SunTimesCalculator();
        // The stored last location is used as it is, so the times are for wherever the last fix
        // was taken.
        calculator.computeSunTimes(Calendar.getInstance(), TimeZone.getDefault(), Preferences.LastLocationLat, Preferences.LastLocationLong);
        return calculator;
    }

    /**
     * 0 between sunrise and sunset, 1 otherwise.
     */
    public static int getDayState() {
        // Each of these three calls recomputes, so reading both sunrise and sunset runs the
        // calculation twice.
        return sunTimes().dayStatus;
    }

    public static long SunriseTime() {
        return sunTimes().sunriseMillis;
    }

    public static long SunsetTime() {
        return sunTimes().sunsetMillis;
    }

    public static int getAppIcon() {
        return R.mipmap.ic_launcher;
    }

    public static Bitmap getLargeAppIcon(Context context) {
        // Decodes a new bitmap on every call.
        return BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2): the orientation the
     * device has at rotation 0.
     */
    public static int getDeviceNaturalOrientation(Context context) {
        // Rotation is measured from the natural orientation, so the current orientation together
        // with whether the screen is turned a quarter gives the natural one.
        final int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        final int orientation = context.getResources().getConfiguration().orientation;
        final boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        // Example: a phone held sideways reports landscape at ROTATION_90; the two agree, so the
        // result is portrait. A tablet at ROTATION_0 that reports landscape gives landscape.
        if ((orientation == Configuration.ORIENTATION_LANDSCAPE) != turned) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        return Configuration.ORIENTATION_PORTRAIT;
    }
}
