/*
 * Backup agent that puts the SharedPreferences file named by PrefStore.AUTH_GROUP into system
 * backup and restore under the helper key "CallerPrefs".
 */
package com.ixberen.caller.util;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class PrefBackup extends BackupAgentHelper {

    @Override
    public void onCreate() {
        addHelper("CallerPrefs", new SharedPreferencesBackupHelper(this, PrefStore.AUTH_GROUP));
    }
}
