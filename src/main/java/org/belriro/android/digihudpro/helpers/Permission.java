/*
 * Permission checks that report the current grant state each time they are called.
 */
package org.belriro.android.digihudpro.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class Permission {

    /**
     * Holds the answer of the last storage check; it stays false until
     * CheckExternalStoragePermission runs.
     */
    public static boolean WRITE_EXTERNAL_STORAGE_GRANTED = false;

    public static boolean CheckLocationPermission(Context context) {
        // Only fine location is checked, so a grant of coarse location alone returns false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Also records the answer in WRITE_EXTERNAL_STORAGE_GRANTED.
     */
    public static boolean CheckExternalStoragePermission(Context context) {
        WRITE_EXTERNAL_STORAGE_GRANTED = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        return WRITE_EXTERNAL_STORAGE_GRANTED;
    }
}
