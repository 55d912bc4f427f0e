/*
 * Sends the identity typed into ProfileFragment's delete dialog to the "permanent_delete_account"
 * RPC and shows a progress indicator. DeleteAccountHandler is given this listener so it can reach
 * the fragment's activity.
 */
package com.ixberen.caller.fragment;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ixberen.caller.api.JsonRpcTask;

import java.util.HashMap;

class DeleteAccountClickListener implements DialogInterface.OnClickListener {
    final EditText identityInput;
    final ProfileFragment owner;
    DeleteAccountClickListener(ProfileFragment owner, EditText identityInput) {
        this.owner = owner;
        this.identityInput = identityInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HashMap params = new HashMap();
        // The text is read at click time, so whatever was typed when the button was pressed is
        // sent.
        params.put("identity", identityInput.getText().toString());
        owner.activity.showProgress("Deleting account...");
        new JsonRpcTask(params, new DeleteAccountHandler(this)).execute("permanent_delete_account");
    }
}
