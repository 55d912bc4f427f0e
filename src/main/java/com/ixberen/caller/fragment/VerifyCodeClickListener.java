/*
 * Sends the SMS code for a phone contact to "confirm_phone", reusing the params map from the
 * original add request so the identity and the code are sent together. It reaches the fragment
 * through AddAccountHandler and AddAccountClickListener to show progress.
 */
package com.ixberen.caller.fragment;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ixberen.caller.api.JsonRpcTask;

class VerifyCodeClickListener implements DialogInterface.OnClickListener {
    final EditText codeInput;
    final AddAccountHandler owner;
    VerifyCodeClickListener(AddAccountHandler owner, EditText codeInput) {
        this.owner = owner;
        this.codeInput = codeInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.owner.getMainActivity().showProgress("Confirming...");
        // Adds to the shared map; pressing Confirm again replaces the earlier "code" entry.
        owner.params.put("code", codeInput.getText().toString());
        new JsonRpcTask(owner.params, new VerifyCodeHandler(this)).execute("confirm_phone");
    }
}
