/*
 * Second half of MainActivity.shareImage. The upload's reply closes the "Uploading..." dialog. Its
 * "url" becomes the "image" parameter of a call to the chosen contact, which placeCall sends with
 * a progress dialog of its own.
 */
package com.ixberen.caller;

import android.os.Handler;
import android.os.Message;

import com.ixberen.caller.model.FriendRequest;

import org.json.simple.JSONObject;

import java.util.HashMap;

/**
 * Calls the contact with the address of the image that was uploaded.
 */
class ShareUploadHandler extends Handler {
    final MainActivity activity;
    final FriendRequest contact;

    ShareUploadHandler(MainActivity activity, FriendRequest contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        activity.hideProgress();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("username", contact.user.username);
        // The address is sent as it came. On the other side CallActivity downloads it as the
        // picture and opens it on answer.
        params.put("image", ((JSONObject) msg.obj).get("url"));
        activity.placeCall(params);
    }
}
