/*
 * Continues SetupFragment's sign-up chain after the avatar upload by calling applyContactSync; the
 * response message is not inspected.
 */
package com.ixberen.caller.fragment;

import android.os.Handler;
import android.os.Message;

class AvatarUploadHandler extends Handler {
    final SetupFragment owner;
    AvatarUploadHandler(SetupFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message response) {
        super.handleMessage(response);
        owner.applyContactSync();
    }
}
