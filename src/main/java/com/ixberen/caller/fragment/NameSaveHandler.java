/*
 * Handles the "update_name" reply. Progress is hidden in every case. On success, the name returned
 * by the server, not the typed text, is written into the user model, saved through PrefStore and
 * shown as the summary.
 */
package com.ixberen.caller.fragment;

import android.os.Handler;
import android.os.Message;

import com.ixberen.caller.util.ErrorDialogHelper;

class NameSaveHandler extends Handler {
    final NameSaveClickListener owner;
    NameSaveHandler(NameSaveClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message response) {
        super.handleMessage(response);
        owner.owner.activity.hideProgress();
        if (!ErrorDialogHelper.handleError(owner.owner.activity, response)) {
            owner.contact.name = response.obj.toString();
            // The model field is set before this call, so saveUser stores the new name.
            owner.prefs.saveUser(owner.contact);
            owner.summaryPreference.setSummary(owner.contact.name);
        }
    }
}
