/*
 * Runs an app scan for CallerService off the main thread. onPreExecute prepares the service's
 * database and package manager, and doInBackground scans the package named by the first parameter,
 * where an empty name means all. onPostExecute then broadcasts BROADCAST_APPS, releases the wake
 * lock held for the starting intent and stops the service for this start id.
 */
package com.ixberen.caller.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ixberen.caller.database.CallerDatabase;

//Async task to store the launchable apps in the database
class AppScanTask extends AsyncTask<String, Void, Void> {

    final CallerService service;
    final Intent intent;
    final int startId;

    AppScanTask(CallerService service, Intent intent, int startId) {
        this.service = service;
        this.intent = intent;
        this.startId = startId;
    }

    @Override
    protected Void doInBackground(String... params) {
        service.scanApps(params[0]);
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Both fields must be set before doInBackground runs, because scanApps reads db and
        // packageManager.
        service.db = new CallerDatabase(service);
        service.packageManager = service.getPackageManager();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        service.sendBroadcast(new Intent("com.ixberen.caller.BROADCAST_APPS"));
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
        // Passing startId means the stop is ignored if a newer start command has arrived since.
        service.stopSelf(startId);
    }
}
