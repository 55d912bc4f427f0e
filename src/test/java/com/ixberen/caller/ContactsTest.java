/*
 * Checks the three Home pages and the contact lists through their adapters, option menu items and
 * context menus, with the server holding the contacts. page switches the pager and finds the child
 * fragment by the tag that FragmentPagerAdapter gives its pages ("android:switcher:" + pager id +
 * ":" + position). list, count, row, label and tap all work on the same R.id.listView of a
 * fragment. withFriends creates server users f0, f1, ... and adds them as contacts of me before
 * launch, so the app finds them when it starts.
 */
package com.ixberen.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberen.caller.database.CallerDatabase;
import com.ixberen.caller.fragment.BaseListFragment;
import com.ixberen.caller.fragment.BlockedContactsFragment;
import com.ixberen.caller.fragment.CallToFragment;
import com.ixberen.caller.fragment.HomeFragment;
import com.ixberen.caller.fragment.SearchFragment;
import com.ixberen.caller.model.FriendRequest;
import com.ixberen.caller.service.CallerService;
import com.ixberen.caller.service.PackageReceiver;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ContactsTest extends CallerTestBase {

    private void installApp(String packageName, String label) throws Exception {
        // Registers an activity with a fixed label and a MAIN/LAUNCHER filter, so a query for
        // launchable apps finds it.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    private static Fragment page(MainActivity activity, int position) {
        ((ViewPager) shown(activity).getView()).setCurrentItem(position);
        // settle lets the pager create the page before the lookup.
        settle();
        return ((HomeFragment) shown(activity)).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    private static ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.listView);
    }

    private static int count(Fragment fragment) {
        return list(fragment).getAdapter().getCount();
    }

    private static View row(Fragment fragment, int position) {
        // A null convertView makes the adapter build a new row on every call.
        return list(fragment).getAdapter().getView(position, null, list(fragment));
    }

    private static String label(Fragment fragment, int position) {
        return ((TextView) row(fragment, position).findViewById(R.id.appLabel)).getText().toString();
    }

    private static void tap(Fragment fragment, int position) {
        // Passes the row, its position and its adapter id, as a real click would.
        list(fragment).performItemClick(row(fragment, position), position, list(fragment).getAdapter().getItemId(position));
        settle();
    }

    private static void contextItem(Fragment fragment, int id, int position) {
        // The fragment gets the item directly, and the item hands back the row's
        // AdapterContextMenuInfo, as a long press would supply it.
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
                row(fragment, position), position, list(fragment).getAdapter().getItemId(position));
        fragment.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        settle();
    }

    private String username(String[] session) throws Exception {
        return (String) ((JSONObject) rpc(session, "get_user")).get("username");
    }

    /** Signed in, with friends whose phones are f0, f1, ... as contacts on the server. */
    private MainActivity withFriends(int friends) throws Exception {
        storeAccount("Me", "me@example.com");
        for (int i = 0; i < friends; i++) {
            user("Friend " + i, "f" + i + "@example.com", "f" + i);
            rpc(me, "add_contact", "contact", "f" + i + "@example.com");
            // The friend's pushes from setup are taken here, so later reads such as get(0) in the
            // call test see only pushes the test itself causes.
            server.takePushes("f" + i);
        }
        // The contacts exist before launch, and runServices then runs the start-up services that
        // launch asked for.
        MainActivity activity = launch();
        runServices();
        return activity;
    }

    @Test
    public void homeTabsAndPagerFollowEachOther() throws Exception {
        MainActivity activity = signedIn();
        ViewPager pager = (ViewPager) shown(activity).getView();
        ActionBar bar = activity.getSupportActionBar();
        // Paging to 2 selects tab 2, and selecting tab 1 moves the pager to page 1, so each
        // follows the other.
        pager.setCurrentItem(2);
        settle();
        assertEquals(2, bar.getSelectedNavigationIndex());
        bar.selectTab(bar.getTabAt(1));
        settle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Starred", pager.getAdapter().getPageTitle(1));
        assertEquals("App Caller", bar.getTitle().toString());
    }

    @Test
    public void callContactTabScansAppsAndSearchesThem() throws Exception {
        installApp("com.example.notes", "Notes");
        MainActivity activity = signedIn();
        runServices();
        Fragment apps = page(activity, 0);
        // No "progress" fragment is left once the scan has finished.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress"));
        // Two apps are listed: this app itself and the installed one, in that order.
        assertEquals(2, count(apps));
        assertEquals("App Caller", label(apps, 0));
        assertEquals("Notes", label(apps, 1));
        settle();
        // Icons are cached under "package/activity" once settle lets them load.
        assertNotNull(CallerApplication.bitmapCache.get("com.example.notes/com.example.notes.Main"));
        ((SearchFragment) apps).onQueryTextChange("Not");
        assertEquals(1, count(apps));

        installApp("com.example.maps", "Maps");
        ((SearchFragment) apps).onQueryTextChange(null);
        apps.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        runServices();
        assertEquals(3, count(apps));
    }

    @Test
    public void tappingAnAppCallsTheTypedContact() throws Exception {
        String[] bob = user("Bob", "bob@example.com", "bob-phone");
        MainActivity activity = signedIn();
        runServices();
        Fragment apps = page(activity, 0);
        tap(apps, 0);
        // Tapping an app with an empty contact field only shows a toast and sends nothing.
        assertEquals("Contact empty", ShadowToast.getTextOfLatestToast());
        ((EditText) apps.getView().findViewById(R.id.contact)).setText(username(bob));
        tap(apps, 0);
        // With a username typed in, the tap sends a call push whose app JSON names this app's
        // MainActivity.
        JSONObject push = new JSONObject(server.takePushes("bob-phone").get(0));
        assertEquals("call", push.get("action"));
        assertTrue(push.get("app").toString().contains("com.ixberen.caller.MainActivity"));
    }

    @Test
    public void packageChangesUpdateTheAppTable() throws Exception {
        installApp("com.example.notes", "Notes");
        installApp("com.example.maps", "Maps");
        CallerDatabase db = new CallerDatabase(app);
        new PackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        // Keeps the first scan's wake lock, because the second request below makes a new one.
        PowerManager.WakeLock notesLock = ShadowPowerManager.getLatestWakeLock();
        new PackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        // The second scan is asked for while the first still runs.
        Robolectric.buildService(CallerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1)
                .withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        settle();
        assertEquals(1, db.searchApps("Notes").getCount());
        assertEquals(1, db.searchApps("Maps").getCount());
        // Both wake locks are released after the two overlapping scans, and both apps end up in
        // the table.
        assertFalse(notesLock.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Removal deletes the row with no settle needed.
        new PackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        assertEquals(0, db.searchApps("Notes").getCount());
        // Replacing the app's own package asks for push registration again.
        new PackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.ixberen.caller")));
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("registerGCM", false));
    }

    @Test
    public void contactsTabLoadsEveryPageAndSearches() throws Exception {
        // Twelve contacts, all of which must end up in the list.
        MainActivity activity = withFriends(12);
        Fragment contacts = page(activity, 2);
        assertEquals(12, count(contacts));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress"));
        ((SearchFragment) contacts).onQueryTextChange("Friend 1");
        // "Friend 1" matches Friend 1, Friend 10 and Friend 11, so 3 rows.
        assertEquals(3, count(contacts));
        // Each row's label view carries its FriendRequest as a tag, which gives the username to
        // search for.
        FriendRequest friend = (FriendRequest) row(contacts, 0).findViewById(R.id.appLabel).getTag();
        ((SearchFragment) contacts).onQueryTextChange(friend.user.username);
        assertEquals(1, count(contacts));
    }

    @Test
    public void refreshReloadsContactsFromTheServer() throws Exception {
        MainActivity activity = withFriends(2);
        Fragment contacts = page(activity, 2);
        // Adapter item ids are used as server contact ids. The contact is removed only on the
        // server, so the list keeps 2 rows until the refresh.
        rpc(me, "remove_contact", "contact_id", list(contacts).getAdapter().getItemId(0));
        contacts.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        settle();
        assertEquals(1, count(contacts));
    }

    @Test
    public void contactsShowTheirPictureOrTheDefault() throws Exception {
        MainActivity activity = withFriends(1);
        Fragment contacts = page(activity, 2);
        ImageView icon = (ImageView) row(contacts, 0).findViewById(R.id.appIcon);
        // A contact without a picture gets the default user drawable.
        assertEquals(R.drawable.user, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappingAContactOpensItsCallScreenWhichCallsItAndGoesBack() throws Exception {
        MainActivity activity = withFriends(1);
        tap(page(activity, 2), 0);
        CallToFragment callTo = (CallToFragment) shown(activity);
        // Opened from a contact, the call screen hides the contact field, since the callee is
        // already known.
        assertEquals(View.GONE, callTo.getView().findViewById(R.id.contact).getVisibility());
        tap(callTo, 0);
        assertEquals("call", server.takePushes("f0").get(0).get("action"));
        // After the call goes out, the app returns to Home.
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    @Test
    public void addContactSavesKnownUsersOnly() throws Exception {
        String[] bob = user("Bob", "bob@example.com", "bob-phone");
        MainActivity activity = withFriends(0);
        Fragment contacts = page(activity, 2);
        contacts.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_contact));
        // An unknown name gives a "No such user" dialog and adds nothing.
        answer("nobody", DialogInterface.BUTTON_POSITIVE);
        assertEquals("No such user", title(dialog()));
        assertEquals(0, count(contacts));
        contacts.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_contact));
        answer(username(bob), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count(contacts));
        assertEquals("Bob", label(contacts, 0));
    }

    @Test
    public void contactMenuStarsBlocksAndDeletes() throws Exception {
        MainActivity activity = withFriends(2);
        Fragment contacts = page(activity, 2);
        contextItem(contacts, R.id.star, 0);
        Fragment starred = page(activity, 1);
        ((BaseListFragment) starred).reloadCursor(null);
        assertEquals(1, count(starred));
        assertEquals("Friend 0", label(starred, 0));
        contextItem(starred, R.id.remove_star, 0);
        assertEquals(0, count(starred));

        // Blocking takes the contact out of the main list, from 2 rows to 1.
        contextItem(contacts, R.id.block, 0);
        assertEquals(1, count(contacts));
        contacts.onOptionsItemSelected(new RoboMenuItem(R.id.action_blocked_contacts));
        settle();
        BlockedContactsFragment blocked = (BlockedContactsFragment) shown(activity);
        assertEquals("Friend 0", label(blocked, 0));
        // Unblocking empties the blocked list, and the server then reports status 1 for the first
        // contact.
        contextItem(blocked, R.id.un_block, 0);
        assertEquals(0, count(blocked));
        assertEquals(1, ((Number) ((JSONObject) ((List<?>) rpc(me, "list_contact")).get(0)).get("status")).intValue());

        // Back returns to Home, whose contact page is looked up again.
        activity.onBackPressed();
        settle();
        contacts = page(activity, 2);
        // Deleting row 1 removes it both in the app and on the server.
        contextItem(contacts, R.id.delete, 1);
        assertEquals(1, count(contacts));
        assertEquals(1, ((List<?>) rpc(me, "list_contact")).size());
    }

    @Test
    public void contactsRefreshBroadcastReloadsTheList() throws Exception {
        MainActivity activity = withFriends(0);
        Fragment contacts = page(activity, 2);
        user("Bob", "bob@example.com", "bob-phone");
        rpc(me, "add_contact", "contact", "bob@example.com");
        // The row is written straight into the local database, so only the broadcast below makes
        // the list show it.
        activity.db.insertContact(FriendRequest.fromMap(
                (JSONObject) ((List<?>) rpc(me, "list_contact")).get(0)));
        app.sendBroadcast(new Intent("com.ixberen.caller.CONTACTS_REFRESH"));
        settle();
        assertEquals(1, count(contacts));
    }
}
