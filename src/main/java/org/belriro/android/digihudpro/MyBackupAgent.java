/*
 * Backs up the app's default shared preferences file through the platform backup service,
 * registered under the key "preferences".
 */
package org.belriro.android.digihudpro;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class MyBackupAgent extends BackupAgentHelper
{
    @Override
    public void onCreate()
    {
        final SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, "org.belriro.android.digihudpro_preferences");
        addHelper("preferences", helper);
    }
}
