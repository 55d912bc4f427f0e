/*
 * Handles the set_status reply. It hides progress and, unless an error is reported, reads the
 * returned contact and stores its status locally before reloading the list.
 */
package com.ixberen.caller.fragment;

import android.os.Handler;
import android.os.Message;

import com.ixberen.caller.model.FriendRequest;
import com.ixberen.caller.util.ErrorDialogHelper;

class SetStatusHandler extends Handler {
	final BaseListFragment fragment;

	SetStatusHandler(BaseListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		fragment.getMainActivity().hideProgress();

		if (!ErrorDialogHelper.handleError(fragment.getMainActivity(), msg)) {
			FriendRequest contact = FriendRequest.fromMap((org.json.simple.JSONObject) msg.obj);
			// The status stored is the one in the server's reply, not the value that was sent.
			fragment.getMainActivity().db.setContactStatus(contact, contact.status);
			fragment.reloadCursor(null);
		}
	}
}
