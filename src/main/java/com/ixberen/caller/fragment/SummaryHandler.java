/*
 * Handles a username update started by UsernameSaveListener. Progress is always hidden. On success
 * the username returned by the server is saved to PrefStore and shown as the preference summary,
 * so both follow the server rather than the typed text.
 */
package com.ixberen.caller.fragment;

import android.os.Handler;
import android.os.Message;

import com.ixberen.caller.util.ErrorDialogHelper;

class SummaryHandler extends Handler {
    final UsernameSaveListener owner;
    SummaryHandler(UsernameSaveListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message response) {
        super.handleMessage(response);
        owner.owner.activity.hideProgress();
        if (!ErrorDialogHelper.handleError(owner.owner.activity, response)) {
            owner.prefs.setUsername(response.obj.toString());
            owner.preference.setSummary(response.obj.toString());
        }
    }
}
