/*
 * Handler that reloads the owning fragment's activity whenever it gets a message; the message
 * contents are never read.
 */
package com.ixberen.caller.fragment;

import android.os.Handler;
import android.os.Message;

class ReloadHandler extends Handler {
    final ProfileFragment owner;

    ReloadHandler(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        owner.activity.reload();
    }
}
