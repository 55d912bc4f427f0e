/*
 * Static helpers the app calls from anywhere: reading numeric preferences kept as strings,
 * building a readable device name, checking Google Play services, a one-shot first-run flag, a
 * blocking bitmap download, a package lookup and opening the system app-details screen. The
 * helpers share no state. getIntPref and isFirstRun both use the default SharedPreferences of the
 * given context, so one key must not serve both: one stores text and the other a boolean.
 */
package com.ixberen.caller.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUtils {

    /**
     * Reads a preference stored as a string and parses it. It falls back to defaultId when the
     * value is missing, when it is not numeric (such as "abc"), or when it is stored as a
     * non-string type, which makes getString throw. The default is passed in as text, so 7 becomes
     * "7" and parses back to 7.
     */
    public static int getIntPref(Context context, String key, int defaultId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            return Integer.parseInt(prefs.getString(key, "" + defaultId));
        } catch (Exception e) {
            e.printStackTrace();
            return defaultId;
        }
    }

    /**
     * Avoids repeating the maker when the model already names it. Manufacturer "samsung" with
     * model "SM-G900" gives "Samsung SM-G900", while model "samsung x1" gives "Samsung x1". The
     * prefix test is case sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest as it is; null and empty input both
     * give an empty string.
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Returns true only when Play services can be used. On a recoverable problem the context must
     * be an Activity, since it is cast to show the resolution dialog with request code 9000; any
     * other problem shows a toast instead.
     */
    public static boolean checkPlayServices(Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context,
                        9000).show();
            } else {
                Log.i("Caller", "This device is not supported.");
                Toast.makeText(context, "This device is not supported", Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    // also on first time call, it will set the value to False
    public static boolean isFirstRun(Context context, String key) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean firstRun = prefs.getBoolean(key, true);
        if (firstRun) {
            // since this is first run lets update value
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, false);
            editor.commit();
        }
        return firstRun;
    }

    /**
     * Does the network read on the calling thread. Returns null when the connection fails or the
     * stream does not decode as an image.
     */
    public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * A successful application lookup means the package is installed; only NameNotFoundException
     * counts as absent.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens an Application Details activity within the 'Installed Apps'
     * section of the Settings application.
     *
     * @param packageName name of the package to open
     */
    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        // Gingerbread release included a new Settings intent
        if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", packageName, null));

        } else {
            // Before Gingerbread the details screen is opened by explicit class name. Froyo
            // expects the package under the "pkg" extra, while earlier releases use the longer
            // key.
            final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg"
                    : "com.android.settings.ApplicationPkgName");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, packageName);
        }

        // Required because the context may not be an Activity, and starting an activity from a
        // non-Activity context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
