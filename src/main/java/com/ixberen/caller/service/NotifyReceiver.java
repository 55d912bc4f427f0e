/*
 * Receiver registered by RingService that keeps the ongoing call notification in step with the
 * call screen. It first updates the service's shared notification builder from an app or text
 * payload and stores the caller from the user payload, then acts on the action. NOTIFY reposts the
 * notification only if it is already shown, CALL_SHOW removes it while the call screen is visible,
 * and CALL_HIDE posts it. The service's notificationShown flag records which state applies.
 */
package com.ixberen.caller.service;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ixberen.caller.R;
import com.ixberen.caller.model.AppItem;
import com.ixberen.caller.model.User;

class NotifyReceiver extends BroadcastReceiver {
    final RingService ringService;

    NotifyReceiver(RingService service) {
        ringService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("Caller", "NotifyReceive:" + action);
        // App takes priority over text; with neither, the builder keeps its earlier title, text
        // and icon.
        if (intent.hasExtra("app")) {
            ringService.appInfo = AppItem.fromMap((JSONObject) JSONValue.parse(intent.getStringExtra("app")));
            ringService.notificationBuilder.setOngoing(true)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText(ringService.appInfo.label)
                    .setLargeIcon(ringService.appInfo.getBitmap(ringService));
        } else if (intent.hasExtra("text")) {
            ringService.notificationBuilder.setOngoing(true)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText(intent.getStringExtra("text"))
                    .setLargeIcon(BitmapFactory.decodeResource(ringService.getResources(),
                            R.drawable.ic_action_doc));
        }
        if (intent.hasExtra("user")) {
            // RingService.onDestroy later reads contact's name to title the missed call
            // notification.
            ringService.contact = User.fromMap((JSONObject) JSONValue.parse(intent.getStringExtra("user")));
        }
        if (action.equals("com.ixberen.caller.NOTIFY")) {
            if (ringService.notificationShown) {
                ringService.showNotification();
            }
        } else if (action.equals("com.ixberen.caller.CALL_SHOW")) {
            // 10 is the same id that showNotification posts under.
            ringService.notificationManager.cancel(10);
            ringService.notificationShown = false;
        } else if (action.equals("com.ixberen.caller.CALL_HIDE")) {
            ringService.showNotification();
            ringService.notificationShown = true;
        }
    }
}
