/*
 * Wraps a private SharedPreferences file for session, registration, user and credential values.
 * The one-argument constructor opens a file with a null name. The group constructor opens the
 * named file and, only for AUTH_GROUP, sets up DesCipher so that username and password are stored
 * as encrypted Base64 text. Setting credentials also tells BackupManager the data changed, which
 * PrefBackup then saves.
 */
package com.ixberen.caller.util;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixberen.caller.model.User;

public class PrefStore {

    public final static String AUTH_GROUP = "authGroup";

    private Context context;
    private SharedPreferences prefs;
    /**
     * Null unless the store was built for AUTH_GROUP, in which case the username and password
     * methods throw NullPointerException.
     */
    private DesCipher cipher;

    public PrefStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences((String) null, Context.MODE_PRIVATE);
    }

    public PrefStore(Context context, String group) {
        this.context = context;
        if (group.equals(AUTH_GROUP)) {
            cipher = new DesCipher();
        }
        prefs = context.getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    public String getSessionId() {
        return getString("session_id");
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void saveUser(User user) {
        putString("user", user.toJson());
    }

    /**
     * Writes with commit, which is synchronous. A null value removes the key, so getString then
     * returns null.
     */
    public void putString(String key, String value) {
        if (value == null) {
            prefs.edit().remove(key).commit();
        } else {
            prefs.edit().putString(key, value).commit();
        }
    }

    public String getRegId() {
        return getString("reg_id");
    }

    public void setSessionId(String val) {
        putString("session_id", val);
    }

    public String getUsername() {
        // Returns null when nothing is stored or decryption fails, since DesCipher swallows
        // errors.
        return this.cipher.decrypt("YOUR_ENCRYPTION_KEY", getString("username"));
    }

    public void setRegId(String val) {
        putString("reg_id", val);
    }

    public String getPassword() {
        return this.cipher.decrypt("YOUR_ENCRYPTION_KEY", getString("password"));
    }

    /**
     * A null value encrypts to null, which removes the stored username.
     */
    public void setUsername(String val) {
        BackupManager.dataChanged(context.getPackageName());
        putString("username", this.cipher.encrypt("YOUR_ENCRYPTION_KEY", val));
    }

    public User getUser() {
        // Parses the JSON text saved by saveUser or setUserData back into a User.
        return User.fromMap((org.json.simple.JSONObject) org.json.simple.JSONValue.parse(getString("user")));
    }

    public void setPassword(String val) {
        BackupManager.dataChanged(context.getPackageName());
        putString("password", this.cipher.encrypt("YOUR_ENCRYPTION_KEY", val));
    }

    public void setUserData(String userData) {
        putString("user", userData);
    }
}
