/*
 * Sends the text from the reset-password dialog as the "email" parameter of the "reset_password"
 * RPC. No progress indicator is shown. ForgotPasswordHandler reads the same input field again to
 * name the address in its confirmation.
 */
package com.ixberen.caller.fragment;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ixberen.caller.api.JsonRpcTask;

import java.util.HashMap;

class ForgotPasswordClickListener implements DialogInterface.OnClickListener {
    final EditText usernameInput;
    final SignInFragment owner;
    ForgotPasswordClickListener(SignInFragment owner, EditText input) {
        this.owner = owner;
        this.usernameInput = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HashMap params = new HashMap();
        // Empty text is sent as is; nothing is checked before the request.
        params.put("email", usernameInput.getText().toString());
        new JsonRpcTask(params, new ForgotPasswordHandler(this)).execute("reset_password");
    }
}
