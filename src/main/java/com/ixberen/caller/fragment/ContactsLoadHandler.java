package com.ixberen.caller.fragment;

import android.os.Handler;
import android.os.Message;

import com.ixberen.caller.api.JsonRpcTask;
import com.ixberen.caller.model.FriendRequest;

/**
 * Handles one page of list_contact. Replies whose arg1 is not 1 are ignored.
 */
class ContactsLoadHandler extends Handler {
	final BaseListFragment fragment;

	ContactsLoadHandler(BaseListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.arg1 == 1) {
			a.a.a.a_2 arr = (a.a.a.a_2) msg.obj;
			for (int i = 0; i < arr.size(); i++) {
				FriendRequest friendRequest = FriendRequest.fromMap((a.a.a.d) arr.get(i));
				fragment.getMainActivity().db.saveContact(friendRequest);
			}
			// Each page is saved before the next is requested. The list is reloaded and progress
			// hidden only after the page with no next cursor.
			String cursor = JsonRpcTask.getNextCursor(arr);
			if (cursor != null) {
				fragment.loadContacts(cursor);
			} else {
				fragment.reloadCursor(null);
				fragment.getMainActivity().hideProgress();
			}
		}
	}
}
