/*
 * Answers a shortcut-creation request by returning, as its result, the shortcut name, the app icon
 * and an intent that opens FloatingWindowLauncherActivity.
 */
package org.belriro.android.digihudpro;

import android.content.Intent;
import android.os.Bundle;

import org.belriro.android.digihudpro.baseclasses.BaseAppCompatActivity;

public class FloatingWindowShortcut extends BaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String shortcutName = getResources().getString(R.string.floating_window_shortcut_text);

        final Intent shortcutIntent = new Intent(this,
                FloatingWindowLauncherActivity.class);
        final Intent.ShortcutIconResource iconResource= Intent.ShortcutIconResource.fromContext(this,
                R.drawable.ic_launcher);

        final Intent intent = new Intent();
        setResult(RESULT_OK, intent
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName)
                .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource));
        // Finishing right after setResult hands the result back to the caller; no screen is ever
        // shown.
        finish();
    }
}
