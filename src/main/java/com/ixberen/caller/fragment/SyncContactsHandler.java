/*
 * Handles the result of the contact upload that ProfileFragment starts when sync is turned on, and
 * on success shows a short toast through the settings fragment's activity.
 */
package com.ixberen.caller.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixberen.caller.util.ErrorDialogHelper;

class SyncContactsHandler extends Handler {
	final ProfileFragment settings;
	SyncContactsHandler(ProfileFragment settings) {
		this.settings = settings;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (!ErrorDialogHelper.handleError(settings.activity, msg)) {
			Toast.makeText(settings.activity, "Syncing contacts", Toast.LENGTH_SHORT).show();
		}
	}
}
