/*
 * Reacts only to power connected; a disconnect does nothing here, unlike in AppReceiver.
 */
package org.belriro.android.digihudpro.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.belriro.android.digihudpro.FloatingWindowLauncherActivity;

/**
 * Power connected shows the floating window through FloatingWindowLauncherActivity (registered by
 * ForegroundWindowPowerOnService).
 */
public class WindowAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            // A receiver's context is not an activity, so starting the launcher needs
            // FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(new Intent(context, FloatingWindowLauncherActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
