/*
 * Drives whole call flows between this phone and a second server user. Pushes the server records
 * for this phone are handed to the app with deliver, and pushes the app causes for the other phone
 * are read back with lastPushTo. Most tests start with withBob, which creates the bob user, signs
 * in, runs the start-up services so this phone registers a push id, and keeps that id in regId for
 * later deliveries. The stat numbers sent by bobSendsStat steer the caller's screen: in these
 * tests 2 means answered, 3 ends the call and 4 carries an image URL.
 */
package com.ixberen.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberen.caller.model.AppItem;
import com.ixberen.caller.service.BootReceiver;
import com.ixberen.caller.service.CallerService;
import com.ixberen.caller.service.GcmBroadcastReceiver;
import com.ixberen.caller.service.RingService;
import com.ixberen.caller.util.PrefStore;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Map;

public class CallsTest extends CallerTestBase {
    /**
     * Session array of the second user, filled by user() in withBob.
     */
    private String[] bob;
    /**
     * This phone's push id as saved in PrefStore after the start-up services have run; deliver
     * uses it to hand over pushes meant for this phone.
     */
    private String regId;

    /** Signed in with this phone registered for pushes, and Bob, whose phone is bob-phone. */
    private MainActivity withBob() throws Exception {
        // The other user is created before signing in, so it already exists while the app's
        // start-up work runs.
        bob = user("Bob", "bob@example.com", "bob-phone");
        MainActivity activity = signedIn();
        // The services started at launch must run here for the push id to be registered and saved;
        // registrationSendsThePushIdToTheServer relies on this.
        runServices();
        // The push id is read from the default PrefStore group, while myUsername reads the
        // AUTH_GROUP that storeAccount wrote.
        regId = new PrefStore(app).getRegId();
        return activity;
    }

    private String myUsername() {
        return new PrefStore(app, PrefStore.AUTH_GROUP).getUsername();
    }

    private static AppItem appItem() {
        AppItem item = new AppItem();
        item.label = "App Caller";
        // The item points at this app's own MainActivity, so answering an app call in
        // incomingAppCallRingsAndAnsweringOpensTheApp opens MainActivity.
        item.packageName = "com.ixberen.caller";
        item.activityName = "com.ixberen.caller.MainActivity";
        return item;
    }

    private static String appJson() {
        return appItem().toJson();
    }

    private static String text(CallActivity call, int id) {
        return ((TextView) call.findViewById(id)).getText().toString();
    }

    /** The call screen that the last started activity intent asks for. */
    private ActivityController<CallActivity> callScreen() {
        // Consumes the next started activity and fails unless it is a CallActivity. setup() brings
        // the screen up to resume, so its views and dialog exist.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CallActivity.class, intent).setup();
    }

    private Map<String, String> lastPushTo(String device) {
        // Only the newest push counts. An empty list throws IndexOutOfBoundsException.
        List<Map<String, String>> pushes = server.takePushes(device);
        return pushes.get(pushes.size() - 1);
    }

    private void bobSendsStat(int stat, String image) throws Exception {
        // The stat is addressed to this phone's username and then delivered to regId, just as a
        // reply from the other phone would arrive.
        rpc(bob, "call_stat", "username", myUsername(), "stat", stat, "image", image);
        deliver(regId);
    }

    @Test
    public void registrationSendsThePushIdToTheServer() throws Exception {
        withBob();
        assertNotNull(regId);
        // An add_contact push that reaches regId shows the server holds this phone's push id.
        rpc(bob, "add_contact", "contact", "me@example.com");
        assertEquals("add_contact", lastPushTo(regId).get("action"));
        // After a boot, the app asks for a service start with registerGCM set, which makes it
        // register again.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("registerGCM", false));
    }

    @Test
    public void registrationEndsTheServiceWhenSignedOut() throws Exception {
        // No account is stored in this test, so the service can't register.
        Intent intent = new Intent(app, CallerService.class).putExtra("registerGCM", true);
        Service service = Robolectric.buildService(CallerService.class, intent).create().get();
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(intent, 0, 1));
        // settle lets any queued work finish before the test checks that the service stopped
        // itself.
        settle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void outgoingCallShowsTheCallerSideAndFollowsTheAnswers() throws Exception {
        MainActivity activity = withBob();
        // The call goes to the username the server reports for the other user through get_user.
        activity.call((String) ((JSONObject) rpc(bob, "get_user")).get("username"), appItem());
        settle();
        // The "app" push field carries JSON text. Parsing it back into an AppItem shows the label
        // made it to the other phone.
        assertEquals("App Caller", AppItem.fromMap((JSONObject) org.json.simple.JSONValue.parse(
                lastPushTo("bob-phone").get("app"))).label);
        CallActivity call = callScreen().get();
        assertEquals("Bob", text(call, R.id.name));
        assertEquals("App Caller", text(call, R.id.appLabel));
        // The caller side shows a waiting dialog until an answer arrives.
        assertTrue(call.dialog.isShowing());
        // The ring service is started by hand here. The caller flag is true on this side, while
        // incomingAppCallRingsAndAnsweringOpensTheApp shows it false on the callee side.
        Intent ring = shadowOf(app).getNextStartedService();
        assertTrue(ring.getBooleanExtra("caller", false));
        assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(RingService.class, ring).create().get().onStartCommand(ring, 0, 1));

        // Stat 2 removes the dialog (the field becomes null) and shows the answered state.
        bobSendsStat(2, null);
        assertNull(call.dialog);
        assertEquals("Answered", text(call, R.id.state));
        // Stat 3 closes the call screen.
        bobSendsStat(3, null);
        assertTrue(call.isFinishing());
    }

    @Test
    public void imageStatOpensTheViewerOnce() throws Exception {
        MainActivity activity = withBob();
        activity.call((String) ((JSONObject) rpc(bob, "get_user")).get("username"), appItem());
        settle();
        CallActivity call = callScreen().get();
        // The same image stat arrives twice, yet only one viewer opens: the second
        // getNextStartedActivity call returns null.
        bobSendsStat(4, "http://127.0.0.1:18765/files/1.png");
        bobSendsStat(4, "http://127.0.0.1:18765/files/1.png");
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(call.isFinishing());
    }

    private CallActivity incoming(String what, String value) throws Exception {
        withBob();
        // what is "app", "text" or "image", and value is the matching app JSON, message or image
        // URL.
        rpc(bob, "call", "username", myUsername(), what, value);
        deliver(regId);
        return callScreen().get();
    }

    @Test
    public void incomingAppCallRingsAndAnsweringOpensTheApp() throws Exception {
        CallActivity call = incoming("app", appJson());
        assertEquals("Bob", text(call, R.id.name));
        assertEquals("App Caller", text(call, R.id.appLabel));
        assertEquals("Ringing", text(call, R.id.state));
        assertFalse(shadowOf(app).getNextStartedService().getBooleanExtra("caller", false));
        call.findViewById(R.id.answer).performClick();
        settle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.ixberen.caller.MainActivity", opened.getComponent().getClassName());
        // Push values are strings, so answering is checked as stat "2" and not the number.
        assertEquals("2", lastPushTo("bob-phone").get("stat"));
    }

    @Test
    public void incomingTextIsShownWhenAnswered() throws Exception {
        CallActivity call = incoming("text", "See you at 8");
        assertEquals("See you at 8", text(call, R.id.appLabel));
        call.findViewById(R.id.answer).performClick();
        settle();
        // An answered text call shows the message in a dialog.
        assertEquals("See you at 8", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void incomingImageOpensInAViewerAndTellsTheCaller() throws Exception {
        CallActivity call = incoming("image", "http://127.0.0.1:18765/files/1.png");
        call.findViewById(R.id.answer).performClick();
        settle();
        // Answering an image call opens a viewer on the URL and sends stat "4" with the same URL
        // back to the caller.
        assertEquals(Uri.parse("http://127.0.0.1:18765/files/1.png"), shadowOf(app).getNextStartedActivity().getData());
        Map<String, String> stat = lastPushTo("bob-phone");
        assertEquals("4", stat.get("stat"));
        assertEquals("http://127.0.0.1:18765/files/1.png", stat.get("image"));
    }

    @Test
    public void decliningTellsTheCallerAndCloses() throws Exception {
        CallActivity call = incoming("text", "hi");
        call.findViewById(R.id.decline).performClick();
        settle();
        // Declining sends stat "3", the same stat that ends the caller's screen.
        assertEquals("3", lastPushTo("bob-phone").get("stat"));
        assertTrue(call.isFinishing());
    }

    @Test
    public void hiddenRingingCallIsNotifiedAndBecomesAMissedCall() throws Exception {
        withBob();
        rpc(bob, "call", "username", myUsername(), "app", appJson());
        deliver(regId);
        ActivityController<CallActivity> screen = callScreen();
        // The media player shadow needs info for the default ringtone source before it can play.
        // The arguments are 1000 ms of length and 0 ms of preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer[] ringtone = new ShadowMediaPlayer[1];
        // Captures the shadow of the player the ring service creates, so its state can be checked
        // later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ringtone[0] = shadow);
        // Runs the ring service from the request that the incoming call made.
        ServiceController<RingService> ring = Robolectric.buildService(RingService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Pausing the call screen while it rings leaves the ringtone playing and posts an ongoing
        // notification with id 10 that names the caller.
        screen.pause();
        settle();
        assertEquals(ShadowMediaPlayer.State.STARTED, ringtone[0].getState());
        Notification shown = shadowOf(notifications).getNotification(10);
        assertEquals("Call from Bob", shadowOf(shown).getContentTitle().toString());
        assertTrue(shadowOf(shown).isOngoing());
        // Resuming the screen removes that notification.
        screen.resume();
        settle();
        assertNull(shadowOf(notifications).getNotification(10));
        // The screen is hidden again before the caller hangs up, so the end of the call happens
        // out of sight.
        screen.pause();
        settle();
        bobSendsStat(3, null);
        assertTrue(screen.get().isFinishing());
        // Destroying the screen and the ring service ends the player, and notification 10 now
        // reports a missed call.
        screen.stop().destroy();
        ring.destroy();
        assertEquals(ShadowMediaPlayer.State.END, ringtone[0].getState());
        assertEquals("Missed call from Bob", shadowOf(shadowOf(notifications).getNotification(10)).getContentTitle().toString());
    }

    @Test
    public void contactPushesUpdateTheDatabase() throws Exception {
        MainActivity activity = withBob();
        rpc(bob, "add_contact", "contact", "me@example.com");
        deliver(regId);
        // runServices follows each delivery, since the database only shows the change after the
        // started services have run.
        runServices();
        assertEquals(1, activity.db.queryActiveContacts().getCount());
        // A name change on the server has to reach the local row, which the search for the new
        // name then finds.
        rpc(bob, "update_name", "name", "Robert");
        deliver(regId);
        runServices();
        assertEquals(1, activity.db.searchActiveContacts("Robert").getCount());
        // remove_contact needs the id of the contact row, taken from the other user's own
        // list_contact.
        Object bobsRow = ((JSONObject) ((List<?>) rpc(bob, "list_contact")).get(0)).get("id");
        rpc(bob, "remove_contact", "contact_id", bobsRow);
        deliver(regId);
        runServices();
        assertEquals(0, activity.db.queryActiveContacts().getCount());
        // A deleted_messages push carries no data, so the receiver sends the CONTACTS_REFRESH
        // broadcast and the full list is loaded again.
        new GcmBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "deleted_messages"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.ixberen.caller.CONTACTS_REFRESH".equals(intent.getAction())));
    }

    private ListView shareList(Intent send) throws Exception {
        // Both accounts and the contact link are set up on the server before launch, so the
        // contact list loaded on start has a row 0.
        user("Bob", "bob@example.com", "bob-phone");
        storeAccount("Me", "me@example.com");
        rpc(me, "add_contact", "contact", "bob@example.com");
        // Launching with the share intent shows the contact list in the container instead of Home,
        // and tapping a row sends the shared item to that contact.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, send).setup().get();
        settle();
        Fragment contacts = shown(activity);
        ListView list = (ListView) contacts.getView().findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        settle();
        return list;
    }

    @Test
    public void sharedTextIsSentToTheTappedContact() throws Exception {
        shareList(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"));
        assertEquals("hello", lastPushTo("bob-phone").get("text"));
        assertEquals("hello", callScreenIntentExtra("text"));
    }

    private String callScreenIntentExtra(String key) {
        // Consumes the next started activity, the call screen opened by the share, and reads one
        // of its extras.
        return shadowOf(app).getNextStartedActivity().getStringExtra(key);
    }

    @Test
    public void sharedImageIsUploadedAndSentToTheTappedContact() throws Exception {
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The content URI is backed by the app's own user drawable, so the share has real image
        // bytes to upload.
        shadowOf(app.getContentResolver()).registerInputStream(image, app.getResources().openRawResource(R.drawable.user));
        shareList(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image));
        String url = lastPushTo("bob-phone").get("image");
        // The URL in the push must download as a bitmap, which shows that the upload reached the
        // server.
        assertNotNull(com.ixberen.caller.util.AppUtils.downloadBitmap(url));
        assertEquals(url, callScreenIntentExtra("image"));
    }
}
