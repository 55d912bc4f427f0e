/*
 * Reply handler for "register_id". Whatever the message holds, it logs success, releases the wake
 * lock held for the service's current start intent and stops the service.
 */
package com.ixberen.caller.service;

import android.os.Handler;
import android.os.Message;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

class RegisterSuccessHandler extends Handler {
    final RegisterRunnable registerTask;

    RegisterSuccessHandler(RegisterRunnable registerTask) {
        this.registerTask = registerTask;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.d("Caller", "Success Reg");
        WakefulBroadcastReceiver.completeWakefulIntent(registerTask.service.currentIntent);
        registerTask.service.stopSelf();
    }
}
