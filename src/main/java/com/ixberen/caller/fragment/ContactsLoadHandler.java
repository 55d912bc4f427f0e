/*
 * Handles each page of the list_contact reply. It stores every returned contact, then either asks
 * BaseListFragment for the next page or, after the last page, reloads the list and hides progress.
 */
package com.ixberen.caller.fragment;

import android.os.Handler;
import android.os.Message;

import com.ixberen.caller.api.JsonRpcTask;
import com.ixberen.caller.model.FriendRequest;

class ContactsLoadHandler extends Handler {
	final BaseListFragment fragment;

	ContactsLoadHandler(BaseListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Only a reply with arg1 equal to 1 is read as a JSON array of contacts.
		if (msg.arg1 == 1) {
			org.json.simple.JSONArray arr = (org.json.simple.JSONArray) msg.obj;
			for (int i = 0; i < arr.size(); i++) {
				FriendRequest friendRequest = FriendRequest.fromMap((org.json.simple.JSONObject) arr.get(i));
				fragment.getMainActivity().db.insertContact(friendRequest);
			}
			// A non-null cursor starts the next request, which returns here again, so pages are
			// loaded one after another.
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
