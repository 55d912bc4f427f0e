/*
 * Rings for a call and manages its status notification. onStartCommand builds a notification that
 * reopens CallActivity. It also starts the looping default ringtone unless the caller extra is
 * set, and registers NotifyReceiver for the call broadcasts. NotifyReceiver then changes
 * notificationBuilder, appInfo, contact and notificationShown. On destroy the ringtone stops, and
 * a notification still shown is either cancelled on the calling side or turned into a missed call
 * notice.
 */
package com.ixberen.caller.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixberen.caller.CallActivity;
import com.ixberen.caller.MainActivity;
import com.ixberen.caller.R;
import com.ixberen.caller.model.AppItem;
import com.ixberen.caller.model.User;

import java.io.IOException;

public class RingService extends Service implements MediaPlayer.OnPreparedListener {
    NotificationManager notificationManager = null;
    NotificationCompat.Builder notificationBuilder;
    private PendingIntent contentIntent = null;
    /**
     * Set from the "caller" extra; when true, no ringtone plays and a shown notification is
     * cancelled on destroy instead of becoming a missed call.
     */
    private boolean fromCaller = false;
    /**
     * Records whether notification 10 is posted; NotifyReceiver sets it, and onDestroy clears it.
     */
    boolean notificationShown = false;
    private NotifyReceiver notifyReceiver = new NotifyReceiver(this);
    AppItem appInfo = null;
    User contact = null;
    MediaPlayer player = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Caller", "startRingService");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent resumeIntent = new Intent(this, CallActivity.class);
        resumeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 0 and replaces its extras
        // with those of resumeIntent.
        contentIntent = PendingIntent.getActivity(this, 0, resumeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.drawable.ic_launcher);
        fromCaller = intent.getBooleanExtra("caller", false);
        if (!fromCaller) {
            startRingtone();
        }
        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction("com.ixberen.caller.CALL_HIDE");
        broadcastFilter.addAction("com.ixberen.caller.CALL_SHOW");
        broadcastFilter.addAction("com.ixberen.caller.CALL_MISS");
        broadcastFilter.addAction("com.ixberen.caller.NOTIFY");
        // Must be balanced by the unregisterReceiver call in onDestroy.
        registerReceiver(notifyReceiver, broadcastFilter);
        return START_NOT_STICKY;
    }

    private void startRingtone() {
        try {
            // Releases any player from an earlier start so only one ringtone plays at a time.
            if (player != null) player.release();
            player = new MediaPlayer();
            player.setDataSource(this, Settings.System.DEFAULT_RINGTONE_URI);
            player.setLooping(true);
            player.setAudioStreamType(AudioManager.STREAM_RING);
            player.setOnPreparedListener(this);
            // Preparing asynchronously keeps the main thread free; playback begins in onPrepared.
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Starts playback once preparation completes; setLooping keeps it ringing until onDestroy
        // stops it.
        player.start();
    }

    final void showNotification() {
        // Id 10 matches NotifyReceiver's cancel, so each call replaces the same notification.
        notificationManager.notify(10, notificationBuilder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        if (player != null) player.release();
        unregisterReceiver(notifyReceiver);
        // Acts only while the notification is shown, that is after CALL_HIDE; if the call screen
        // was visible, nothing is posted.
        if (notificationShown) {
            notificationShown = false;
            if (fromCaller) {
                notificationManager.cancel(10);
            } else {
                // continue as miss call
                notificationBuilder.setOnlyAlertOnce(true)
                        .setContentTitle("Missed call from " + contact.name);
                // The missed call notice opens MainActivity and is no longer ongoing, so it can be
                // dismissed. setOnlyAlertOnce keeps this update from alerting again.
                Intent resultIntent = new Intent(this, MainActivity.class);
                PendingIntent resultPendingIntent =
                        PendingIntent.getActivity(
                                this,
                                0,
                                resultIntent, 0);
                notificationBuilder.setContentIntent(resultPendingIntent).setOngoing(false);
                showNotification();
            }
        }
    }
}
