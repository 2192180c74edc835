/*
 * Shows the current speed in a floating StandOutWindow, reading transparency and speed unit from
 * Preferences when the view is made. A DigitalTimer thread starts with the first view and is
 * interrupted in onDestroy. setLocationValues only stores the speed, which appears when
 * onReceiveData runs showSpeed; updateGPSStatus tints the satellite icon at once. Preferences are
 * restored in onCreate and saved both before leaving through the menu and in onDestroy.
 */
package org.belriro.android.digihudpro;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.belriro.android.digihudpro.dialog.FloatingWindowAlertDialogActivity;
import org.belriro.android.digihudpro.helpers.Preferences;
import org.belriro.android.digihudpro.helpers.misc;
import org.belriro.android.digihudpro.services.ForegroundWindowPowerOnService;

import wei.mark.standout.StandOutWindow;

/**
 * The speed in a small window over other apps. It runs its own DigitalTimer for GPS fixes while it
 * is shown.
 */
public class FloatingWindow extends StandOutWindow {

    /**
     * Null until the first createView and again after onDestroy, so one window runs at most one
     * timer thread.
     */
    private Thread mTimerThread;
    private TextView mSpeedView;
    private ImageView mSatView;
    private float mSpeed;

    @Override
    public void onCreate() {
        super.onCreate();
        // Loads the static Preferences fields that createView reads.
        Preferences.Restore(this);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        final View view = inflater.inflate(R.layout.floatingwindow, null);
        // Transparency index n shows the part at (100 - 10n) % opacity.
        view.findViewById(R.id.titlebar).setAlpha(1f - Preferences.TitleBarTransparencyIndex / 10f);
        view.findViewById(R.id.body).setAlpha(1f - Preferences.WindowTransparencyIndex / 10f);

        mSpeedView = view.findViewById(R.id.speedValue);
        mSatView = view.findViewById(R.id.sat);
        // Example: a SpeedUnit of R.string.kts gives ktsSpeedUnit; any value other than kph or kts
        // falls through to mph.
        final int unit = Preferences.SpeedUnit == R.string.kph ? R.string.kphSpeedUnit
                : Preferences.SpeedUnit == R.string.kts ? R.string.ktsSpeedUnit : R.string.mphSpeedUnit;
        ((TextView) view.findViewById(R.id.unitLabel)).setText(unit);
        showSpeed();

        view.findViewById(R.id.close).setOnClickListener(v -> close());
        view.findViewById(R.id.window_icon).setOnClickListener(this::showMenu);

        // The null check keeps a repeated createView from starting a second timer.
        if (mTimerThread == null) {
            mTimerThread = new Thread(new DigitalTimer(this));
            mTimerThread.start();
        }
        return view;
    }

    private void showMenu(View anchor) {
        final PopupMenu popup = new PopupMenu(this, anchor);
        // The string resource ids double as the item ids, which the click listener compares
        // against.
        popup.getMenu().add(Menu.NONE, R.string.FW_OpenDigiHUD, 0, R.string.FW_OpenDigiHUD);
        popup.getMenu().add(Menu.NONE, R.string.FW_Transparency, 1, R.string.FW_Transparency);
        popup.setOnMenuItemClickListener(item -> {
            // Both screens restore the settings from the profile, so the window's values go there
            // first.
            Preferences.Save(this);
            if (item.getItemId() == R.string.FW_OpenDigiHUD) {
                // A service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start
                // an activity from it.
                startActivity(new Intent(this, DigiHUDProActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                close();
            } else {
                // Any other item opens the transparency screen and leaves the window open.
                startActivity(new Intent(this, FloatingWindowTransparencyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            return true;
        });
        popup.show();
    }

    /**
     * The speed is already in the current unit; the window shows no acceleration.
     */
    public void setLocationValues(boolean isAccelerating, float speed) {
        mSpeed = speed;
    }

    @Override
    protected void onReceiveData(int requestCode, Bundle data) {
        showSpeed();
    }

    private void showSpeed() {
        if (mSpeedView != null) {
            // The cast truncates, so 59.9 shows as 59; before createView there is no view and
            // nothing is drawn.
            mSpeedView.setText(String.valueOf((int) mSpeed));
        }
    }

    /**
     * Tints the satellite icon by the average signal, as the HUD does.
     */
    public void updateGPSStatus(float averageSignal, int satellites) {
        if (mSatView == null) {
            return;
        }
        // No satellites takes precedence over any signal value and uses the user's filter colour.
        if (satellites <= 0) {
            mSatView.setColorFilter(Preferences.FilterColour);
        } else if (averageSignal >= 35) {
            mSatView.setColorFilter(Color.rgb(0, 255, 0));
        } else if (averageSignal > 30) {
            mSatView.setColorFilter(Color.rgb(210, 255, 0));
        } else if (averageSignal > 20) {
            mSatView.setColorFilter(Color.rgb(255, 255, 0));
        } else if (averageSignal > 16) {
            mSatView.setColorFilter(Color.rgb(255, 132, 0));
        } else {
            mSatView.setColorFilter(Color.rgb(255, 0, 0));
        }
    }

    public void gpsDisabled() {
        // Both GPS toasts are shown only when ShowGPSDialogPref is set.
        if (Preferences.ShowGPSDialogPref) {
            misc.makeLongToast(this, R.string.gpsDisabled);
        }
    }

    public void gpsEnabled() {
        if (Preferences.ShowGPSDialogPref) {
            misc.makeLongToast(this, R.string.gpsEnabled);
        }
    }

    public void createGpsDisabledAlert() {
        startActivity(new Intent(this, FloatingWindowAlertDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Preferences.Save(this);
        // Interrupting the thread and clearing the reference lets a new window start its own
        // timer.
        if (mTimerThread != null) {
            mTimerThread.interrupt();
            mTimerThread = null;
        }
        // Restart the power on service (if necessary), as the HUD does when it closes.
        if (Preferences.Start_PowerConnected) {
            startService(new Intent(this, ForegroundWindowPowerOnService.class));
        }
    }
}
