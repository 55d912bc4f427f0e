/*
 * When its broadcast arrives, starts CallerService with the registerGCM extra while holding a wake
 * lock. The service releases that lock once registration finishes or fails.
 */
package com.ixberen.caller.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

//Receiver to listen on boot to register gcm
public class BootReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, CallerService.class);
        serviceIntent.putExtra("registerGCM", true);
        startWakefulService(context, serviceIntent);
    }
}
