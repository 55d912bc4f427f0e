/*
 * Handles the "login" reply for SignInFragment. The progress dialog is dismissed first in every
 * case. On success the session cookie is saved, the username and password are written to the auth
 * preference group, the activity is told the user signed in, and HomeFragment replaces the sign-in
 * screen.
 */
package com.ixberen.caller.fragment;

import android.os.Handler;
import android.os.Message;

import com.ixberen.caller.util.ErrorDialogHelper;
import com.ixberen.caller.api.JsonRpcTask;
import com.ixberen.caller.util.PrefStore;

class LoginHandler extends Handler {
    final SignInFragment owner;
    LoginHandler(SignInFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message response) {
        super.handleMessage(response);
        owner.progressDialog.dismiss();
        if (!ErrorDialogHelper.handleError(owner.getMainActivity(), response)) {
            owner.getMainActivity().getPrefStore().setSessionId(JsonRpcTask.getSessionCookie());
            PrefStore accountStore = new PrefStore(owner.getMainActivity(), PrefStore.AUTH_GROUP);
            // Credentials are read from the input fields when the reply arrives, not taken from
            // the params that were sent.
            accountStore.setUsername(owner.usernameInput.getText().toString());
            accountStore.setPassword(owner.passwordInput.getText().toString());
            owner.getMainActivity().onSignedIn();
            owner.getMainActivity().switchFragment(new HomeFragment());
        }
    }
}
