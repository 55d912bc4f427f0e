/*
 * Registers the device for cloud messaging with a fixed sender ID and records the returned
 * registration ID through PrefStore. When registration fails it clears any stored ID.
 */
package com.ixberen.caller.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class DeviceRegistrar {

    public static boolean register(Context context) {
        boolean registered = true;
        final PrefStore pref = new PrefStore(context);
        try {
            // A blocking network call, so register should run off the main thread.
            String regid = GoogleCloudMessaging.getInstance(context).register("YOUR_GCM_SENDER_ID");

            Log.d("Caller", "Device registered, registration ID=" + regid);

            pref.setRegId(regid);
        } catch (IOException ex) {
            Log.d("Caller", "Error :" + ex.getMessage());
            // Clear the stored registration id on failure
            pref.setRegId(null);
            // Passing null above makes PrefStore remove the key rather than store a value.
            registered = false;
        }
        return registered;
    }
}
