/*
 * Finishes MainActivity.placeCall. Once the "call" RPC returns, it closes the progress dialog.
 * Unless ErrorDialogHelper takes the message as an error, it starts CallActivity as the caller,
 * with the request's parameters as string extras and the returned callee as "user".
 */
package com.ixberen.caller;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixberen.caller.util.ErrorDialogHelper;

import org.json.simple.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the caller's side of the call once the server has placed it: the callee that it returns,
 * and the app, text or image that was sent.
 */
class CallHandler extends Handler {
    final MainActivity activity;
    final HashMap<String, Object> params;

    CallHandler(MainActivity activity, HashMap<String, Object> params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        activity.hideProgress();
        if (!ErrorDialogHelper.handleError(activity, msg)) {
            Intent intent = new Intent(activity, CallActivity.class);
            // Each request parameter becomes an extra, so "app" (already a JSON string), "text" or
            // "image" reach CallActivity under the keys it reads.
            for (Map.Entry<String, Object> param : params.entrySet()) {
                intent.putExtra(param.getKey(), param.getValue().toString());
            }
            intent.putExtra("user", ((JSONObject) msg.obj).toJSONString());
            intent.putExtra("caller", true);
            activity.startActivity(intent);
        }
    }
}
