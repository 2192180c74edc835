/*
 * Opens the floating overlay window. It first requests fine location, then, if the app may not
 * draw over other apps, sends the user to the system screen that grants this. When overlays are
 * already allowed, the window is shown and this activity finishes at once; otherwise
 * onActivityResult shows it when the user returns.
 */
package org.belriro.android.digihudpro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import org.belriro.android.digihudpro.helpers.Permission;

import wei.mark.standout.StandOutWindow;

public class FloatingWindowLauncherActivity extends Activity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Code 2 matches the overlay-settings request in onCreate. The permission is checked
        // directly rather than through resultCode, and if it is still denied nothing happens.
        if (requestCode == 2)
        {
            if (Settings.canDrawOverlays(this)) {
                StandOutWindow.show(this, FloatingWindow.class);
                finish();
            }
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        if (!Permission.CheckLocationPermission(this)) {
            shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Request permission to access fine location
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        if (!Settings.canDrawOverlays(this)) {
            // Stays open until onActivityResult, which shows the window once overlays are allowed.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + "org.belriro.android.digihudpro")), 2);
        }
        else {
            StandOutWindow.show(this, FloatingWindow.class);
            finish();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Closes the main HUD if one is open.
        if (DigiHUDProActivity.instance != null) {
            DigiHUDProActivity.instance.finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
