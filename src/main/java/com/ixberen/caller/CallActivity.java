/*
 * Runs one call screen for either side of a call. onCreate reads the "user" and "caller" extras
 * and one of "app", "text" or "image", then shows them. It also registers the receiver for stat
 * broadcasts and starts RingService. The caller also gets a modal dialog that only Hang up closes.
 * Answering, declining and hanging up each report a stat number to the server through sendStat.
 * onResume and onPause broadcast show and hide intents built by getIntent(String), and onDestroy
 * undoes what onCreate registered and started.
 */
package com.ixberen.caller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberen.caller.api.JsonRpcTask;
import com.ixberen.caller.model.AppItem;
import com.ixberen.caller.model.BaseItem;
import com.ixberen.caller.model.User;
import com.ixberen.caller.service.RingService;
import com.ixberen.caller.util.ImageLoader;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One call, on either side: who ("user") with what ("app", "text" or "image"). The callee's screen
 * rings until it is answered or declined; the caller's waits in a dialog. Each side tells the other
 * its answers through the server, and CallStatReceiver takes them in.
 */
public class CallActivity extends Activity implements View.OnClickListener, DialogInterface.OnClickListener {
    /**
     * Labels chosen by callStat: 0 Calling and 1 Ringing are where the two sides start, and
     * sendStat's 2, 3 and 4 line up with Answered, Ended and Opened.
     */
    private static final String[] STATES = {"Calling", "Ringing", "Answered", "Ended", "Opened"};
    /**
     * Set in onCreate to 0 on the caller's side and 1 on the callee's, so the first label shown is
     * Calling or Ringing.
     */
    int callStat = 0;
    final ArrayList<Integer> handledStats = new ArrayList<Integer>();
    /**
     * RingService while it runs for this call.
     */
    ComponentName notifier;
    /**
     * Holds the caller's waiting dialog or the callee's text dialog. showCallScreen dismisses it
     * and clears the field so it is not dismissed twice.
     */
    Dialog dialog;
    private final CallStatReceiver statReceiver = new CallStatReceiver(this);
    private User contact;
    private AppItem app;
    private boolean caller;
    private TextView stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        Intent intent = getIntent();
        contact = User.fromMap((JSONObject) JSONValue.parse(intent.getStringExtra("user")));
        caller = intent.getBooleanExtra("caller", false);
        ((TextView) findViewById(R.id.name)).setText(contact.name);
        TextView label = (TextView) findViewById(R.id.appLabel);
        ImageView icon = (ImageView) findViewById(R.id.appIcon);
        // The extras are checked in this order, so an app wins over text. The image branch runs
        // whenever neither an app nor text is present.
        if (intent.hasExtra("app")) {
            app = AppItem.fromMap((JSONObject) JSONValue.parse(intent.getStringExtra("app")));
            label.setText(app.label);
            new ImageLoader(this).display(app, icon);
        } else if (intent.hasExtra("text")) {
            label.setText(intent.getStringExtra("text"));
            icon.setImageResource(R.drawable.ic_action_doc);
        } else {
            // A bare BaseItem keyed by the image address makes ImageLoader download the shared
            // picture, as it would a user's.
            BaseItem image = new BaseItem();
            image.key = intent.getStringExtra("image");
            new ImageLoader(this).display(image, icon);
        }
        stateView = (TextView) findViewById(R.id.state);
        callStat = caller ? 0 : 1;
        refreshState();
        findViewById(R.id.answer).setOnClickListener(this);
        findViewById(R.id.decline).setOnClickListener(this);
        // Paired with unregisterReceiver in onDestroy; it stays registered for the activity's
        // whole life so stat broadcasts reach CallStatReceiver.
        registerReceiver(statReceiver, new IntentFilter("com.ixberen.caller.CALL_STAT"));
        // RingService is told which side it serves. The component returned, or null if the service
        // can't be found, is kept in notifier.
        notifier = startService(new Intent(this, RingService.class).putExtra("caller", caller));
        // The caller never answers, so its answer button is removed and only decline stays.
        if (caller) {
            findViewById(R.id.answer).setVisibility(View.GONE);
            // Not cancelable, so Back doesn't close it. Hang up is the negative button, which
            // onClick(DialogInterface, int) turns into stat 3.
            dialog = new AlertDialog.Builder(this)
                    .setMessage("Calling " + contact.name + "...")
                    .setCancelable(false)
                    .setNegativeButton("Hang up", this)
                    .show();
        }
    }

    /**
     * The broadcast that RingService's notification follows.
     */
    Intent getIntent(String action) {
        // Copies every extra of the launch intent and adds a title, "Calling " or "Call from "
        // followed by the contact's name.
        return new Intent(action).putExtras(getIntent())
                .putExtra("title", (caller ? "Calling " : "Call from ") + contact.name);
    }

    void refreshState() {
        stateView.setText(STATES[callStat]);
    }

    void showCallScreen() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void sendStat(int stat) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("username", contact.username);
        params.put("stat", stat);
        // The value is null when the call carries no image; the key is sent either way.
        params.put("image", getIntent().getStringExtra("image"));
        // The handler only gives the task somewhere to report; its result is not read.
        new JsonRpcTask(params, new Handler()).execute("call_stat");
    }

    private void answer() {
        // The ring stops before anything else, and notifier is cleared because the service no
        // longer runs.
        stopService(new Intent(this, RingService.class));
        notifier = null;
        Intent intent = getIntent();
        // An image call reports 4 (Opened); an app or text call reports 2 (Answered).
        sendStat(intent.hasExtra("image") ? 4 : 2);
        if (app != null) {
            // Launches the sent app's activity in a task of its own, as the launcher would, then
            // closes the call screen.
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app.packageName, app.activityName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        } else if (intent.hasExtra("text")) {
            // The text stays on screen until OK. Its positive button makes onClick finish without
            // sending a stat.
            dialog = new AlertDialog.Builder(this)
                    .setMessage(intent.getStringExtra("text"))
                    .setPositiveButton("OK", this)
                    .show();
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.parse(intent.getStringExtra("image")), "image/*"));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only answer and decline have this listener, so any other id is decline: stat 3, then the
        // screen closes.
        if (v.getId() == R.id.answer) {
            answer();
        } else {
            sendStat(3);
            finish();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // the caller hangs up; the callee closes the text it answered
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            sendStat(3);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendBroadcast(getIntent("com.ixberen.caller.CALL_SHOW"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped while finishing, so CALL_HIDE only follows a pause the screen can return from.
        if (!isFinishing()) {
            sendBroadcast(getIntent("com.ixberen.caller.CALL_HIDE"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(statReceiver);
        // Stopping the service again covers leaving without answering, after decline or hang-up.
        // Stopping a service that isn't running does nothing.
        stopService(new Intent(this, RingService.class));
    }
}
