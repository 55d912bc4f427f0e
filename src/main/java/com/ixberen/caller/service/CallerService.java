/*
 * Background service that acts on the extra carried by its start intent. A package name triggers
 * an app scan into the local database, and registerGCM starts the registration retry flow. The
 * addContact, delContact and refContact extras apply contact changes pushed by GCM and then
 * broadcast CONTACTS_REFRESH. Each handled path ends by completing the wakeful intent and stopping
 * the service, either inline or from the task or runnable it started. The db and packageManager
 * fields are shared with AppScanTask, and currentIntent is shared with the registration runnables
 * and handler.
 */
package com.ixberen.caller.service;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.ixberen.caller.api.AuthApi;
import com.ixberen.caller.database.CallerDatabase;
import com.ixberen.caller.model.FriendRequest;

import java.util.List;

public class CallerService extends Service {
    CallerDatabase db;
    PackageManager packageManager;
    Intent currentIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Caller", "onHandleIntent");
        // Stored so the registration callbacks can release the wake lock of the intent that
        // started the flow; a later start command overwrites it.
        currentIntent = intent;
        // Extras are checked in this order and only the first match is handled; an intent with
        // none of them falls through to the return without stopping the service.
        if (intent.hasExtra("packageName")) {
            new AppScanTask(this, intent, startId).execute(intent.getStringExtra("packageName"));
        } else if (intent.hasExtra("registerGCM")) {
            new RegisterWaitTask(this).execute();
        } else if (intent.hasExtra("addContact")) {
            Log.d("Caller", "AddContact From GCM");
            db = new CallerDatabase(this);
            // The extra holds a JSON object string, which is parsed and converted to a
            // FriendRequest before insertion.
            FriendRequest contact = FriendRequest.fromMap((JSONObject) JSONValue.parse(intent.getStringExtra("addContact")));
            db.insertContact(contact);
            sendBroadcast(new Intent("com.ixberen.caller.CONTACTS_REFRESH"));
            WakefulBroadcastReceiver.completeWakefulIntent(currentIntent);
            stopSelf();
        } else if (intent.hasExtra("delContact")) {
            Log.d("Caller", "Del Contact From GCM");
            db = new CallerDatabase(this);
            // The receiver stores this extra as a long, so 0 is used only when the extra is
            // missing.
            long contactId = intent.getLongExtra("delContact", 0);
            db.deleteContact(contactId);
            sendBroadcast(new Intent("com.ixberen.caller.CONTACTS_REFRESH"));
            WakefulBroadcastReceiver.completeWakefulIntent(currentIntent);
            stopSelf();
        } else if (intent.hasExtra("refContact")) {
            Log.d("Caller", "Refresh Contact From GCM");
            FriendRequest contact = FriendRequest.fromMap((JSONObject) JSONValue.parse(intent.getStringExtra("refContact")));
            db = new CallerDatabase(this);
            // A refresh is done as delete then insert by the same id, so an existing row is
            // replaced with the new data.
            db.deleteContact(contact.id);
            db.insertContact(contact);
            sendBroadcast(new Intent("com.ixberen.caller.CONTACTS_REFRESH"));
            WakefulBroadcastReceiver.completeWakefulIntent(currentIntent);
            stopSelf();
        }
        // START_NOT_STICKY tells the system not to recreate the service after it is killed unless
        // intents are still pending.
        return START_NOT_STICKY;
    }

    /**
     * Runs on the AppScanTask worker thread and relies on db and packageManager set in
     * onPreExecute. An empty name rebuilds the whole app table: clear it, then add every installed
     * application. Any other name deletes only that package's rows before re-adding it, so a
     * reinstall leaves no duplicates.
     */
    final void scanApps(String pkg) {
        if (pkg.equals("")) {
            db.clearApps();
            List<ApplicationInfo> apps = packageManager.getInstalledApplications(0);
            for (ApplicationInfo ai : apps) {
                addApp(ai.packageName);
            }
        } else {
            db.deleteAppByPackage(pkg);
            addApp(pkg);
        }
    }

    /**
     * Called from RegisterWaitTask.onPostExecute with the stored id from before and after
     * registration; oldRegId is only logged. Once login succeeds, RegisterRunnable sends regId to
     * the server. If login fails, RegisterFailureRunnable releases the wake lock and stops the
     * service.
     */
    final void updateRegistration(String oldRegId, String regId) {
        Log.d("Caller", "OldRegId: " + oldRegId + " RegId:" + regId);
        AuthApi.ensureLoggedIn(this, new RegisterRunnable(this, regId),
                new RegisterFailureRunnable(this));
    }

    /**
     * Queries launcher activities (ACTION_MAIN with CATEGORY_LAUNCHER) limited to this package. It
     * stores one row per activity with label, package, class name and task affinity, using an
     * empty string when the affinity is null. A package with no launcher activity adds nothing.
     */
    private void addApp(String packageName) {
        Log.d("Caller", "addApp: " + packageName);
        List<ResolveInfo> list = null;
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(packageName);
        try {
            // A failing query is logged and leaves list null, so the package is simply skipped.
            list = packageManager.queryIntentActivities(mainIntent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list != null && list.size() > 0) {
            for (ResolveInfo info : list) {
                ActivityInfo activity = info.activityInfo;
                String targetActivity = activity.name;
                String appName = activity.loadLabel(packageManager).toString();
                db.insertApp(appName,
                        info.activityInfo.packageName,
                        info.activityInfo.name,
                        info.activityInfo.taskAffinity == null ? "" : info.activityInfo.taskAffinity);
            }
        }
    }
}
