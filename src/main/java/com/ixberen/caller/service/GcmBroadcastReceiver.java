/*
 * Routes GCM messages by their action extra. A call opens CallActivity with the caller and at most
 * one payload, and call_stat rebroadcasts a call status locally. Contact commands are handed to
 * CallerService under a wake lock, using the extra name the service checks for. Unknown or missing
 * actions are ignored.
 */
package com.ixberen.caller.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.ixberen.caller.CallActivity;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("action");
        Log.d("Caller", "GcmReceive: " + command);
        if ("call".equals(command)) {
            Intent callIntent = new Intent(context, CallActivity.class);
            // NEW_TASK is required to start an activity from a receiver context. SINGLE_TOP with
            // CLEAR_TOP reuses an existing CallActivity instead of stacking another copy.
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            callIntent.putExtra("user", intent.getStringExtra("user"));
            // Payloads are exclusive: app wins over text and text wins over image, so only one is
            // forwarded.
            if (intent.hasExtra("app")) {
                callIntent.putExtra("app", intent.getStringExtra("app"));
            } else if (intent.hasExtra("text")) {
                callIntent.putExtra("text", intent.getStringExtra("text"));
            } else if (intent.hasExtra("image")) {
                callIntent.putExtra("image", intent.getStringExtra("image"));
            }
            context.startActivity(callIntent);
        } else if ("call_stat".equals(command)) {
            Intent statIntent = new Intent("com.ixberen.caller.CALL_STAT");
            // GCM extras arrive as strings, so stat is parsed to an int here; a missing or
            // non-numeric value makes parseInt throw.
            statIntent.putExtra("stat", Integer.parseInt(intent.getStringExtra("stat")));
            statIntent.putExtra("user", intent.getStringExtra("user"));
            if (intent.hasExtra("image"))
                statIntent.putExtra("image", intent.getStringExtra("image"));
            context.sendBroadcast(statIntent);
        } else if ("add_contact".equals(command)) {
            Intent serviceIntent = new Intent(context, CallerService.class);
            serviceIntent.putExtra("addContact", intent.getStringExtra("contact"));
            startWakefulService(context, serviceIntent);
        } else if ("remove_contact".equals(command)) {
            Intent serviceIntent = new Intent(context, CallerService.class);
            // contact_id is converted to a long because CallerService reads delContact with
            // getLongExtra, which would return the default 0 for a string extra.
            serviceIntent.putExtra("delContact", Long.parseLong(intent.getStringExtra("contact_id")));
            startWakefulService(context, serviceIntent);
        } else if ("refresh_contact".equals(command)) {
            Intent serviceIntent = new Intent(context, CallerService.class);
            serviceIntent.putExtra("refContact", intent.getStringExtra("contact"));
            startWakefulService(context, serviceIntent);
        }
    }
}
