/*
 * Acts on the two power broadcasts only; any other action is ignored.
 */
package org.belriro.android.digihudpro.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.belriro.android.digihudpro.DigiHUDProActivity;
import org.belriro.android.digihudpro.PowerUP;

/**
 * Power connected starts the HUD through PowerUP (registered by ForegroundPowerOnService); power
 * disconnected closes the HUD when Stop_PowerDisconnected is set (registered by the HUD).
 */
public class AppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to
            // start one.
            context.startActivity(new Intent(context, PowerUP.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            // The static instance is null when no HUD is open, and then nothing happens.
            if (Preferences.Stop_PowerDisconnected && DigiHUDProActivity.instance != null) {
                DigiHUDProActivity.instance.finish();
            }
        }
    }
}
