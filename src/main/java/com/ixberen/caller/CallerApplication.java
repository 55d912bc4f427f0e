/*
 * Sets two static fields at process start that the rest of the code reads: the server address and
 * the bitmap cache.
 */
package com.ixberen.caller;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class CallerApplication extends Application {
    /**
     * Bitmaps of apps and users, an eighth of the heap at most.
     */
    public static LruCache<String, Bitmap> bitmapCache;
    /**
     * The app's server, from the server_url setting.
     */
    public static String serverUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        serverUrl = getString(R.string.server_url);
        // A heap limit of 268435456 bytes gives 262144 KB, divided by 8 to 32768.
        bitmapCache = new BitmapCache(this, (int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }
}
