/*
 * Drives the owning CallActivity from CALL_STAT broadcasts. It records the stat code and skips
 * codes already in activity.handledStats. It then refreshes the activity, relays a NOTIFY
 * broadcast if a notifier exists, and acts on the code: 3 finishes the activity, 2 shows the call
 * screen, 4 opens an image.
 */
package com.ixberen.caller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

class CallStatReceiver extends BroadcastReceiver {
    final CallActivity activity;

    CallStatReceiver(CallActivity activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("Caller", "onReceive:" + action);
        if (action.equals("com.ixberen.caller.CALL_STAT")){
            // callStat is overwritten before the duplicate check, so a repeated stat still changes
            // the activity's current value. A missing extra reads as 0.
            activity.callStat = intent.getIntExtra("stat", 0);
            // each stat is handled only once
            if (activity.handledStats.contains(activity.callStat)) {
                Log.d("Caller", "StatMulti: " + activity.callStat);
                return;
            }
            // The code is recorded before any work, so a repeat of it skips the refresh, the
            // notify and the action.
            activity.handledStats.add(activity.callStat);
            activity.refreshState();
            if (activity.notifier != null) {
                // The NOTIFY broadcast goes out before the branches below, so it is sent even when
                // the activity then finishes.
                activity.sendBroadcast(activity.getIntent("com.ixberen.caller.NOTIFY"));
            }
            if (activity.callStat == 3) {
                activity.finish();
            }else if (activity.callStat == 2) {
                activity.showCallScreen();
            }else if (activity.callStat == 4 && activity.dialog != null) {
                // stat 4 carries an image to open in a viewer
                activity.dialog.dismiss();
                Uri imgPath = Uri.parse(intent.getStringExtra("image"));
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(imgPath, "image/*");
                activity.startActivity(i);
                activity.finish();
            }
        }
    }
}
