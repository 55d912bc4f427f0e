/*
 * Failure callback for the login step of registration: releases the wake lock of the service's
 * current start intent and stops the service.
 */
package com.ixberen.caller.service;

import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

class RegisterFailureRunnable implements Runnable {
    final CallerService service;

    RegisterFailureRunnable(CallerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Log.d("Caller", "Failed Reg");
        WakefulBroadcastReceiver.completeWakefulIntent(service.currentIntent);
        service.stopSelf();
    }
}
