/*
 * Handles the "create_account" reply in SetupFragment's sign-up chain. On success it saves the
 * session cookie from JsonRpcTask, stores the server-issued username and password in the auth
 * preference group, and calls uploadAvatar to continue. On failure it hides the progress indicator
 * that createAccount showed.
 */
package com.ixberen.caller.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixberen.caller.api.JsonRpcTask;
import com.ixberen.caller.util.ErrorDialogHelper;
import com.ixberen.caller.util.PrefStore;

class CreateAccountHandler extends Handler {
    final SetupFragment owner;
    CreateAccountHandler(SetupFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message response) {
        super.handleMessage(response);
        if (!ErrorDialogHelper.handleError(owner.getMainActivity(), response)) {
            owner.getMainActivity().getPrefStore().setSessionId(JsonRpcTask.getSessionCookie());
            Log.d("Caller", "SUCCESS: account created");
            // save the returned username and password
            PrefStore accountStore = new PrefStore(owner.getMainActivity(), PrefStore.AUTH_GROUP);
            // A successful reply must be a JSON object with "username" and "password"; if a key is
            // absent, get returns null and toString throws.
            org.json.simple.JSONObject json = (org.json.simple.JSONObject) response.obj;
            accountStore.setUsername(json.get("username").toString());
            accountStore.setPassword(json.get("password").toString());

            owner.uploadAvatar();
        }else{
            owner.getMainActivity().hideProgress();
        }
    }
}
