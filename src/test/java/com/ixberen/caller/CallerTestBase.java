/*
 * Gives every test a new CallerServer, built before each test on the app's own server_url string
 * and stopped after it, plus helpers that drive the app under Robolectric. The server-side helpers
 * (rpc, user, storeAccount) act as other phones through one-element session arrays that go to
 * server.rpc on every call and are then reused, so the same array stands for the same account
 * across calls. The app-side helpers (launch, runServices, deliver, answer) enter the app through
 * its activity, services, receiver and dialogs, then call settle so that looper and AsyncTask work
 * is finished before a test asserts.
 */
package com.ixberen.caller;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.ixberen.caller.service.GcmBroadcastReceiver;
import com.ixberen.caller.util.PrefStore;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import standin.CallerServer;

/** Runs the app against a fresh stand-in server on the address the app is set to. */
@RunWith(RobolectricTestRunner.class)
public abstract class CallerTestBase {
    protected Application app;
    protected CallerServer server;
    /** The session of the account that storeAccount made. */
    protected final String[] me = new String[1];

    @Before
    public void startServer() throws Exception {
        // The server is built on the same URL the app reads from its resources, so the app's own
        // requests reach it with no other setup.
        app = RuntimeEnvironment.getApplication();
        server = new CallerServer(app.getString(R.string.server_url));
    }

    @After
    public void stopServer() {
        // JUnit runs this after every test, failing ones included, so the next startServer builds
        // a new server on the same address.
        server.stop();
    }

    /** Runs the main looper and waits for background tasks until both are quiet. */
    public static void settle() {
        // The shared AsyncTask pool is cast to ThreadPoolExecutor so that its active count and
        // queue can be read.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The loop has a 10 second limit: if work never goes quiet, settle just returns and the
        // test goes on.
        long end = System.currentTimeMillis() + 10000;
        // Three quiet passes in a row are needed, because a finished task can post to the main
        // looper and that can start a new task. For example, busy, quiet, quiet, busy, quiet,
        // quiet, quiet ends after seven passes of about 20 ms each.
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
                quiet++;
            } else {
                quiet = 0;
            }
            try {
                // The pause gives pool threads time to pick up queued work, so the shortest settle
                // is about 60 ms.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Pairs the arguments as key, value, key, value: map("name", n, "ids", l) gives {name=n,
     * ids=l}. An empty call gives an empty object, and an odd count throws
     * ArrayIndexOutOfBoundsException at the last key.
     */
    public static JSONObject map(Object... keysAndValues) {
        JSONObject map = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Another user's call to the server, as from its own phone. */
    protected Object rpc(String[] session, String method, Object... params) throws Exception {
        return server.rpc(session, method, map(params));
    }

    /** A user of the server with a phone registered as regId; returns its session. */
    protected String[] user(String name, String email, String regId) throws Exception {
        String[] session = new String[1];
        // The account comes first, so that register_id runs under the session that create_account
        // just used. Pushes to that device are later read with takePushes(regId).
        rpc(session, "create_account", "name", name, "ids", list(email));
        rpc(session, "register_id", "reg_id", regId, "device", "phone");
        return session;
    }

    /** Stores the credentials of a new account, as a former setup on this phone would have. */
    protected JSONObject storeAccount(String name, String email) throws Exception {
        // The shared me array is used so that later rpc(me, ...) calls act as this same account.
        JSONObject account = (JSONObject) rpc(me, "create_account", "name", name, "ids", list(email));
        // Username and password go into the AUTH_GROUP store before any launch, so the activity
        // started afterwards finds stored credentials.
        PrefStore auth = new PrefStore(app, PrefStore.AUTH_GROUP);
        auth.setUsername((String) account.get("username"));
        auth.setPassword((String) account.get("password"));
        return account;
    }

    protected MainActivity launch() {
        // setup() takes the activity through create, start and resume, and settle then lets the
        // start-up work finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Signed in as a user whose profile is stored, on Home. */
    protected MainActivity signedIn() throws Exception {
        storeAccount("Me", "me@example.com");
        return launch();
    }

    protected static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Starts the services that were asked for, as Android would. */
    protected List<Service> runServices() throws Exception {
        List<Service> started = new ArrayList<Service>();
        // Takes start requests one at a time until none is left. Requests made synchronously by a
        // service's onStartCommand join the same queue and run in this loop; requests made later
        // by background work wait for the next call.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // The class comes from the intent's component, so every request must be explicit.
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
            started.add(controller.get());
        }
        settle();
        return started;
    }

    /** Hands a device's pushes to the app, as GCM would. */
    protected void deliver(String regId) {
        // Each push recorded for the device becomes one receive intent whose extras are the push's
        // key/value pairs.
        for (Map<String, String> push : server.takePushes(regId)) {
            Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
            for (Map.Entry<String, String> extra : push.entrySet()) {
                intent.putExtra(extra.getKey(), extra.getValue());
            }
            // The receiver is called directly, so no broadcast delivery or manifest filter comes
            // in between.
            new GcmBroadcastReceiver().onReceive(app, intent);
        }
        settle();
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the latest dialog's field, if text is given, and presses one of its buttons. */
    protected static void answer(String text, int button) {
        AlertDialog dialog = dialog();
        // A null text skips typing, for dialogs without a field. Otherwise the dialog's view must
        // be the EditText itself, or the cast throws.
        if (text != null) {
            ((EditText) shadowOf(dialog).getView()).setText(text);
        }
        // button is a DialogInterface.BUTTON_* constant, such as BUTTON_POSITIVE.
        dialog.getButton(button).performClick();
        settle();
    }

    protected static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    /**
     * Builds the list values that rpc parameters such as "ids" take.
     */
    public static ArrayList<Object> list(Object... items) {
        ArrayList<Object> list = new ArrayList<Object>();
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }
}
