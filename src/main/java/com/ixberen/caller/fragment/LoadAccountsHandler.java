/*
 * Fills ManageAccountsFragment's list from the "list_account" reply. The reply must be a JSON
 * array; each element is turned into a string, and these ids back a new ContactSelectAdapter. That
 * adapter replaces the fragment's adapter field and is set on its list view. On error the previous
 * adapter stays in place.
 */
package com.ixberen.caller.fragment;

import android.os.Handler;
import android.os.Message;

import com.ixberen.caller.adapter.ContactSelectAdapter;
import com.ixberen.caller.util.ErrorDialogHelper;

import java.util.ArrayList;

class LoadAccountsHandler extends Handler {
    final ManageAccountsFragment owner;
    LoadAccountsHandler(ManageAccountsFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message response) {
        super.handleMessage(response);
        if (!ErrorDialogHelper.handleError(owner.getMainActivity(), response)) {
            org.json.simple.JSONArray json = (org.json.simple.JSONArray) response.obj;
            ArrayList<String> ids = new ArrayList<String>();
            for (int i = 0; i < json.size(); i++) {
                ids.add(json.get(i).toString());
            }
            // Once the field is set, the delete menu action in onOptionsItemSelected can run; it
            // is skipped while adapter is null.
            owner.adapter = new ContactSelectAdapter(owner.getMainActivity(), ids, false);
            owner.listView.setAdapter(owner.adapter);
        }
    }
}
