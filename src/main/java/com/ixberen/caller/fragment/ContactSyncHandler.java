/*
 * Final step of SetupFragment's sign-up chain when contact sync is on. On a successful
 * loadContacts reply it marks the user signed in and replaces the screen with HomeFragment. On
 * error the user stays on the setup screen.
 */
package com.ixberen.caller.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixberen.caller.util.ErrorDialogHelper;

class ContactSyncHandler extends Handler {
    final SetupFragment owner;
    ContactSyncHandler(SetupFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message response) {
        super.handleMessage(response);
        owner.getMainActivity().hideProgress();
        if (!ErrorDialogHelper.handleError(owner.getMainActivity(), response)) {
            Log.d("Caller", "SUCCESS: " + response.obj);
            // onSignedIn runs before the fragment switch, the same order as the no-sync path in
            // applyContactSync.
            owner.getMainActivity().onSignedIn();
            owner.getMainActivity().switchFragment(new HomeFragment());
        }else{
            owner.getMainActivity().hideProgress();
        }
    }
}
