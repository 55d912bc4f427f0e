/*
 * Takes the "get_user" reply from MainActivity.reload. Unless ErrorDialogHelper treats it as an
 * error, it stores the profile as a JSON string in the activity's PrefStore.
 */
package com.ixberen.caller;

import android.os.Handler;
import android.os.Message;

import com.ixberen.caller.util.ErrorDialogHelper;

import org.json.simple.JSONObject;

class UserLoadHandler extends Handler {
    final MainActivity activity;

    UserLoadHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Does nothing when no progress dialog is shown, as after onSignedIn.
        activity.hideProgress();
        if (!ErrorDialogHelper.handleError(activity, msg)) {
            activity.getPrefStore().setUserData(((JSONObject) msg.obj).toJSONString());
        }
    }
}
