/*
 * Dialog click listener that sends the text typed in the input to the "update_username" remote
 * call. It shows a "Saving..." progress message first, and the reply goes to a SummaryHandler
 * built from this listener.
 */
package com.ixberen.caller.fragment;

import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.EditText;

import com.ixberen.caller.api.JsonRpcTask;
import com.ixberen.caller.util.PrefStore;

import java.util.HashMap;

class UsernameSaveListener implements DialogInterface.OnClickListener {
    final ProfileFragment owner;
    final EditText input;
    final PrefStore prefs;
    final Preference preference;

    UsernameSaveListener(ProfileFragment owner, EditText input, PrefStore prefs, Preference preference) {
        this.owner = owner;
        this.input = input;
        this.prefs = prefs;
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        HashMap<String, Object> queryParams = new HashMap<String, Object>();
        queryParams.put("username", input.getText().toString());
        owner.activity.showProgress("Saving...");
        // The whichButton argument is not checked, so any dialog button wired to this listener
        // starts the save.
        new JsonRpcTask(queryParams, new SummaryHandler(this)).execute("update_username");
    }
}
