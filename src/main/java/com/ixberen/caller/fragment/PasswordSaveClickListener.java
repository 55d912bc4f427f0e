/*
 * Sends the new password from ProfileFragment's dialog to the "update_password" RPC and shows a
 * progress indicator. The store and the input field are kept here so that PasswordSaveHandler
 * writes the password locally only after the server accepts it.
 */
package com.ixberen.caller.fragment;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ixberen.caller.api.JsonRpcTask;
import com.ixberen.caller.util.PrefStore;

import java.util.HashMap;

class PasswordSaveClickListener implements DialogInterface.OnClickListener {
    final EditText passwordInput;
    final ProfileFragment owner;
    final PrefStore prefs;

    PasswordSaveClickListener(ProfileFragment fragment, EditText passwordInput, PrefStore prefs) {
        this.owner = fragment;
        this.passwordInput = passwordInput;
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HashMap params = new HashMap();
        params.put("password", passwordInput.getText().toString());
        owner.activity.showProgress("Saving...");
        new JsonRpcTask(params, new PasswordSaveHandler(this)).execute("update_password");
    }
}
