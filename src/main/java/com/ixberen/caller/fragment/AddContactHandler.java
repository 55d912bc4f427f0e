/*
 * Receives the reply to the add_contact request started by AddContactListener. It hides the
 * progress dialog and, on success, stores the returned contact locally and reloads the fragment's
 * list.
 */
package com.ixberen.caller.fragment;

import android.os.Handler;
import android.os.Message;

import com.ixberen.caller.model.FriendRequest;
import com.ixberen.caller.util.ErrorDialogHelper;

class AddContactHandler extends Handler {
	final AddContactListener listener;

	AddContactHandler(AddContactListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		listener.fragment.getMainActivity().hideProgress();

		// msg.obj is read as a JSON object only when handleError returns false.
		if (!ErrorDialogHelper.handleError(listener.fragment.getMainActivity(), msg)) {
			FriendRequest contact = FriendRequest.fromMap((org.json.simple.JSONObject) msg.obj);
			listener.fragment.getMainActivity().db.insertContact(contact);
			listener.fragment.reloadCursor(null);
		}
	}
}
