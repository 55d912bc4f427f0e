/*
 * Ends the phone confirmation flow; owner.owner.owner.owner walks from the listener through
 * AddAccountHandler and AddAccountClickListener back to ManageAccountsFragment. Progress is always
 * hidden. On success a toast confirms the phone, and loadAccounts refreshes the list so the new
 * contact appears.
 */
package com.ixberen.caller.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixberen.caller.util.ErrorDialogHelper;

class VerifyCodeHandler extends Handler {
    final VerifyCodeClickListener owner;

    VerifyCodeHandler(VerifyCodeClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message response) {
        super.handleMessage(response);
        owner.owner.owner.owner.getMainActivity().hideProgress();
        if (!ErrorDialogHelper.handleError(owner.owner.owner.owner.getMainActivity(), response)) {
            Toast.makeText(owner.owner.owner.owner.getMainActivity(), "Phone number confirmed", Toast.LENGTH_SHORT).show();
            owner.owner.owner.owner.loadAccounts();
        }
    }
}
