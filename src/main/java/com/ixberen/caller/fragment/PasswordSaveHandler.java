/*
 * Handles the "update_password" reply by hiding progress. On success it saves the text currently
 * in the input field to PrefStore, which matches what was sent unless the field was edited in
 * between.
 */
package com.ixberen.caller.fragment;

import android.os.Handler;
import android.os.Message;

import com.ixberen.caller.util.ErrorDialogHelper;

class PasswordSaveHandler extends Handler {
    final PasswordSaveClickListener owner;
    PasswordSaveHandler(PasswordSaveClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message response) {
        super.handleMessage(response);
        owner.owner.activity.hideProgress();
        if (!ErrorDialogHelper.handleError(owner.owner.activity, response)) {
            owner.prefs.setPassword(owner.passwordInput.getText().toString());
        }
    }
}
