/*
 * Second half of AuthApi.ensureLoggedIn. arg1 1 means the login call succeeded. In that case the
 * cookie JsonRpcTask kept from the reply is saved as the session id before success runs.
 */
package com.ixberen.caller.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixberen.caller.util.PrefStore;

/**
 * Ends AuthApi.ensureLoggedIn: keeps the new session and runs success, or runs failure.
 */
class LoginCheckHandler extends Handler {
    final Context context;
    final Runnable success;
    final Runnable failure;

    LoginCheckHandler(Context context, Runnable success, Runnable failure) {
        this.context = context;
        this.success = success;
        this.failure = failure;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.arg1 == 1) {
            new PrefStore(context).setSessionId(JsonRpcTask.getSessionCookie());
            success.run();
        } else {
            // Every failure, a refused password or a network error alike, runs failure; in
            // MainActivity that opens Setup.
            failure.run();
        }
    }
}
