/*
 * Handles the reply to the remove_sync_contacts call from ProfileFragment, and on success shows a
 * short toast through the settings fragment's activity.
 */
package com.ixberen.caller.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixberen.caller.util.ErrorDialogHelper;

class RemoveSyncHandler extends Handler {
	final ProfileFragment settings;

	RemoveSyncHandler(ProfileFragment settings) {
		this.settings = settings;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (!ErrorDialogHelper.handleError(settings.activity, msg)) {
			Toast.makeText(settings.activity, "Removing contact sync", Toast.LENGTH_SHORT).show();
		}
	}
}
