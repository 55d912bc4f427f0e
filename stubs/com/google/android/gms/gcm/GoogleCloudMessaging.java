/*
 * Stand-in for Google Cloud Messaging, which is not served here: register gives this install one
 * registration id. Delivering pushes is the host's part: a test or the start command hands the
 * intent that GCM would deliver to the app's GcmBroadcastReceiver.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;
    private final String registrationId = "gcm-" + UUID.randomUUID();

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        // Ignores the sender ids and contacts nothing, unlike GCM, which registers with its
        // servers.
        return registrationId;
    }
}
