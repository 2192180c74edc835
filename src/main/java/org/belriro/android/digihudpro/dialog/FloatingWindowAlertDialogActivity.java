/*
 * Acts as a host for an alert that reports GPS is off and offers to open the location settings or
 * to cancel. Every button path finishes this activity and then shows FloatingWindow again through
 * StandOutWindow, so the floating window comes back whichever choice is made.
 */
package org.belriro.android.digihudpro.dialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import org.belriro.android.digihudpro.FloatingWindow;
import org.belriro.android.digihudpro.R;
import org.belriro.android.digihudpro.baseclasses.BaseAppCompatActivity;

import wei.mark.standout.StandOutWindow;

public class FloatingWindowAlertDialogActivity extends BaseAppCompatActivity {
    private void showGpsOptions() {

        try {
            // Throws ActivityNotFoundException when no activity handles the location settings
            // action, which sends control to the catch below.
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            // Finishing first and then showing the window mirrors the cancel path, so the same
            // window returns after the settings screen is opened.
            finish();
            StandOutWindow.show(FloatingWindowAlertDialogActivity.this, FloatingWindow.class);
        } catch (Exception e) {
            // Without a settings screen the user is told so, and the window comes back all the
            // same.
            Toast.makeText(this, getString(R.string.gpsSettingOpeningError), Toast.LENGTH_LONG).show();
            finish();
            StandOutWindow.show(FloatingWindowAlertDialogActivity.this, FloatingWindow.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled, so Back or a tap outside cannot dismiss it, and the
            // user must press one of the two buttons that restore the window.
            dialog.setMessage("GPS is off.").setCancelable(false).setPositiveButton(getResources().getString(R.string.gpsTurnOn),
                    (paramDialogInterface, paramInt) -> showGpsOptions());
            dialog.setNegativeButton(getResources().getString(R.string.gpsCancel),
                    (paramDialogInterface, paramInt) -> {
                        finish();
                        StandOutWindow.show(FloatingWindowAlertDialogActivity.this, FloatingWindow.class);
                    });

            dialog.create().show();
        } catch (Exception e) {
            // The exception's own text is placed before the error message so the toast shows what
            // went wrong while building the dialog.
            Toast.makeText(this, e + "_" + getString(R.string.gpsSettingOpeningError),
                    Toast.LENGTH_LONG).show();
        }
    }
}
