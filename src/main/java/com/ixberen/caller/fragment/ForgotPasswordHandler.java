/*
 * On success, shows a long toast saying a reset link was sent, naming the address read again from
 * the dialog's field; errors go to ErrorDialogHelper. There is no progress to hide, because
 * ForgotPasswordClickListener shows none.
 */
package com.ixberen.caller.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixberen.caller.util.ErrorDialogHelper;

class ForgotPasswordHandler extends Handler {
    final ForgotPasswordClickListener owner;
    ForgotPasswordHandler(ForgotPasswordClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message response) {
        super.handleMessage(response);
        if (!ErrorDialogHelper.handleError(owner.owner.getMainActivity(), response)) {
            Toast.makeText(owner.owner.getMainActivity(), "Reset link sent to " + owner.usernameInput.getText().toString(), Toast.LENGTH_LONG).show();
        }
    }
}
