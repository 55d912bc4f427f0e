/*
 * Handles the "del_account" reply. Progress is hidden; on success loadAccounts fetches the list
 * again so the removed contacts disappear. On error the old list and its selection stay on screen.
 */
package com.ixberen.caller.fragment;

import android.os.Handler;
import android.os.Message;

import com.ixberen.caller.util.ErrorDialogHelper;

class RemoveAccountHandler extends Handler {
    final ManageAccountsFragment owner;
    RemoveAccountHandler(ManageAccountsFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message response) {
        super.handleMessage(response);
        owner.getMainActivity().hideProgress();
        if (!ErrorDialogHelper.handleError(owner.getMainActivity(), response)) {
            owner.loadAccounts();
        }
    }
}
