/*
 * Turns package install, replace and removal broadcasts into updates of the stored app list.
 */
package com.ixberen.caller.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.ixberen.caller.database.CallerDatabase;

//Package listener to listen to any package being added, replaced or removed
public class PackageReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The data URI has the form "package:<name>", so removing the scheme prefix leaves the
        // bare package name.
        String packageName = intent.getData().toString().replace("package:", "");
        Log.d("Caller", "PackageReceiver:" + packageName + " Action:" + action);
        if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            Intent serviceIntent = new Intent(context, CallerService.class);
            // When this app itself is installed or updated, GCM registration is redone instead of
            // an app scan.
            if (packageName.equals(context.getPackageName())) {
                serviceIntent.putExtra("registerGCM", true);
            } else {
                serviceIntent.putExtra("packageName", packageName);
            }
            startWakefulService(context, serviceIntent);
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // A removal that is part of a replace is skipped, since the PACKAGE_REPLACED that
            // follows rescans the package. A real removal deletes rows directly here without
            // starting the service.
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                CallerDatabase db = new CallerDatabase(context);
                db.deleteAppByPackage(packageName);
            }
        }
    }
}
