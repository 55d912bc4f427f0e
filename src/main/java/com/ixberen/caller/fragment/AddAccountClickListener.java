/*
 * Sends the contact typed into the add-account dialog to the "add_account" RPC when the positive
 * button is pressed. A progress indicator is shown first and is hidden later by AddAccountHandler.
 */
package com.ixberen.caller.fragment;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ixberen.caller.api.JsonRpcTask;

import java.util.HashMap;

class AddAccountClickListener implements DialogInterface.OnClickListener {
    final EditText identityInput;
    final ManageAccountsFragment owner;
    AddAccountClickListener(ManageAccountsFragment owner, EditText identityInput) {
        this.owner = owner;
        this.identityInput = identityInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getMainActivity().showProgress("Loading...");
        // This map also goes to the handler, because VerifyCodeClickListener later adds "code" to
        // this same map and sends it again.
        final HashMap params = new HashMap();
        params.put("identity", identityInput.getText().toString());
        new JsonRpcTask(params, new AddAccountHandler(this, params)).execute("add_account");
    }
}
