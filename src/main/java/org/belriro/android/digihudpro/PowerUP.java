package org.belriro.android.digihudpro;

import android.content.Intent;
import android.os.Bundle;

import org.belriro.android.digihudpro.baseclasses.BaseAppCompatActivity;
import org.belriro.android.digihudpro.helpers.Preferences;

/**
 * Intermediary activity that launches DigiHUD Pro if starting on
 * power connection is enabled, then finishes.
 */
public class PowerUP extends BaseAppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// See if we can launch DigiHUD Pro. This is inside a
		// try/catch block to ensure the code always exits cleanly
		try {
            // Launch DigiHUD Pro if starting on power connection is enabled
            if (Preferences.Start_PowerConnected) {
				// Launches only when starting on power connection is enabled. finish() is in
				// finally so this activity never stays open, even if the launch throws.
				startActivity(new Intent(PowerUP.this, DigiHUDProActivity.class));
            }
        }
        // We got an exception in our code. Just do nothing
        catch (Exception ignored) {
        }
        // This always gets called
		finally {
			finish();
		}
	}
}
