/*
 * Sends a new display name from ProfileFragment's dialog to the "update_name" RPC. The listener
 * holds everything the reply needs (the user model, the preference store and the preference that
 * shows the name), so NameSaveHandler can update all three from the server's answer.
 */
package com.ixberen.caller.fragment;

import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.EditText;

import com.ixberen.caller.api.JsonRpcTask;
import com.ixberen.caller.model.User;
import com.ixberen.caller.util.PrefStore;

import java.util.HashMap;

class NameSaveClickListener implements DialogInterface.OnClickListener {
    final EditText nameInput;
    final ProfileFragment owner;
    final PrefStore prefs;
    final User contact;
    /**
     * The preference whose summary text is refreshed once the save succeeds.
     */
    final Preference summaryPreference;

    NameSaveClickListener(ProfileFragment fragment, EditText nameInput, User contact, PrefStore prefs, Preference summaryPreference) {
        this.owner = fragment;
        this.nameInput = nameInput;
        this.contact = contact;
        this.prefs = prefs;
        this.summaryPreference = summaryPreference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HashMap params = new HashMap();
        params.put("name", nameInput.getText().toString());
        owner.activity.showProgress("Saving...");
        new JsonRpcTask(params, new NameSaveHandler(this)).execute("update_name");
    }
}
