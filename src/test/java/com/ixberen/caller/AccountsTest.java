/*
 * Drives MainActivity's account screens end to end against the server that CallerTestBase
 * provides. Each test checks what is shown and what reached the server or the stores. It works the
 * visible fragment's views through the helpers below and calls settle after every action that
 * sends a request, so replies are in before the asserts. Flows covered: express and advanced
 * setup, validation of setup and sign-in, password reset, and the settings for username, name,
 * password, avatar, contact sync and reachable contacts. Account deletion and the backup agent of
 * the credential store are covered too.
 */
package com.ixberen.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ixberen.caller.fragment.HomeFragment;
import com.ixberen.caller.fragment.ManageAccountsFragment;
import com.ixberen.caller.fragment.ProfileFragment;
import com.ixberen.caller.fragment.SetupFragment;
import com.ixberen.caller.fragment.SignInFragment;
import com.ixberen.caller.util.PrefBackup;
import com.ixberen.caller.util.PrefStore;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends CallerTestBase {

    /**
     * Adding one device account gives the setup screen an entry at index 0. With no credentials
     * stored, launch lands on Setup. The name is typed but not submitted, so each test picks
     * express or advanced itself.
     */
    private MainActivity setup(String name, boolean advanced) {
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
        MainActivity activity = launch();
        View view = shown(activity).getView();
        ((EditText) view.findViewById(R.id.name)).setText(name);
        if (advanced) {
            // Opening the advanced section here lets a test check that advanceLayout became
            // visible.
            view.findViewById(R.id.advanceSetup).performClick();
        }
        return activity;
    }

    private static void click(MainActivity activity, int id) {
        // Looks the view up in whatever fragment is shown at the time, so a click after navigation
        // reaches the new screen.
        shown(activity).getView().findViewById(id).performClick();
        settle();
    }

    /**
     * Typing sends nothing to the server, so unlike click this doesn't settle.
     */
    private static void type(MainActivity activity, int id, String text) {
        ((EditText) shown(activity).getView().findViewById(id)).setText(text);
    }

    private static Uri pickedImage(Activity activity) {
        // Registering an input stream for this URI makes the content resolver return the
        // drawable's bytes, as a gallery pick would.
        Uri uri = Uri.parse("content://media/external/images/media/1");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, activity.getResources().openRawResource(R.drawable.user));
        return uri;
    }

    @Test
    public void expressSetupCreatesAccountKeepsItEncryptedAndOpensHome() throws Exception {
        MainActivity activity = setup("Me", false);
        click(activity, R.id.express);
        assertTrue(shown(activity) instanceof HomeFragment);
        PrefStore auth = new PrefStore(app, PrefStore.AUTH_GROUP);
        // The raw stored value differs from what getUsername returns, so the username is kept in
        // its encrypted form.
        assertNotEquals(auth.getUsername(), auth.getString("username"));
        // The decrypted credentials log in, so setup stored the same ones the server created.
        assertEquals(true, rpc(new String[1], "login", "username", auth.getUsername(), "password", auth.getPassword()));
        assertEquals("Me", activity.getPrefStore().getUser().name);
        assertEquals(auth.getUsername(), activity.getPrefStore().getUser().username);
        // onSignedIn has run and enabled the side menu.
        assertTrue(activity.getSideMenu().isEnabled());
    }

    /** The phone's contacts: one email. */
    public static class Phonebook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // loadContacts asks for one column, so each row holds one value. The selection is
            // ignored, and the single email is always returned.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"friend@example.com"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void advancedSetupUploadsAvatarAndSyncsContacts() throws Exception {
        // Registering under the contacts authority makes AuthApi.loadContacts read Phonebook.
        Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
        MainActivity activity = setup("Me", true);
        SetupFragment setup = (SetupFragment) shown(activity);
        assertEquals(View.VISIBLE, setup.getView().findViewById(R.id.advanceLayout).getVisibility());
        // Request code 1 hands the picked image to the setup screen as the avatar.
        setup.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(pickedImage(activity)));
        ((CheckBox) setup.getView().findViewById(R.id.contactSync)).setChecked(true);
        click(activity, R.id.setup);
        assertTrue(shown(activity) instanceof HomeFragment);
        String username = activity.getPrefStore().getUser().username;
        // The server holds exactly the phonebook's one email for this account, and the sync
        // preference was switched on with it.
        assertEquals(list("friend@example.com"), server.syncedContacts(username));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sync_contacts", false));
        assertNotNull(activity.getPrefStore().getUser().picUrl);
    }

    @Test
    public void setupNeedsANameAndAReachableContact() {
        // A name of one space counts as empty.
        MainActivity activity = setup(" ", false);
        click(activity, R.id.express);
        assertEquals("Display name is empty", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.name, "Me");
        ListView accounts = (ListView) shown(activity).getView().findViewById(R.id.listView);
        ((CheckBox) accounts.getAdapter().getView(0, null, accounts)).setChecked(false);
        // With the only listed account unchecked, the same click now fails for lack of a reachable
        // contact.
        click(activity, R.id.express);
        assertEquals("You need atleast 1 reachable contact", ShadowToast.getTextOfLatestToast());
        // Neither error leaves the setup screen.
        assertTrue(shown(activity) instanceof SetupFragment);
    }

    @Test
    public void emailWithAnAccountOffersResetPasswordAndSignIn() throws Exception {
        // An existing account already holds the device account's email, so express setup stops at
        // a dialog.
        user("Other", "me@example.com", "other-phone");
        MainActivity activity = setup("Me", false);
        click(activity, R.id.express);
        assertEquals("An account exists for this email", title(dialog()));
        // The negative button asks for a reset link, which the server records in its outbox; the
        // positive one then opens sign-in.
        answer(null, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Reset link sent to me@example.com", ShadowToast.getTextOfLatestToast());
        assertNotNull(server.outbox.get("me@example.com"));
        answer(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(activity) instanceof SignInFragment);
    }

    @Test
    public void signInKeepsCredentialsAndOpensHome() throws Exception {
        // The account is created directly over RPC, so the app has no stored credentials; launch
        // shows Setup, from which signIn opens the sign-in screen.
        JSONObject account = (JSONObject) rpc(new String[1], "create_account", "name", "Me", "ids", list("me@example.com"));
        MainActivity activity = launch();
        click(activity, R.id.signIn);
        type(activity, R.id.username, (String) account.get("username"));
        type(activity, R.id.password, (String) account.get("password"));
        click(activity, R.id.signInBtn);
        assertTrue(shown(activity) instanceof HomeFragment);
        // The password typed in is kept in the auth store for later launches.
        assertEquals(account.get("password"), new PrefStore(app, PrefStore.AUTH_GROUP).getPassword());
        assertEquals("Me", activity.getPrefStore().getUser().name);
    }

    @Test
    public void signInRefusesEmptyFieldsAndWrongPassword() throws Exception {
        JSONObject account = (JSONObject) rpc(new String[1], "create_account", "name", "Me", "ids", list("me@example.com"));
        MainActivity activity = launch();
        click(activity, R.id.signIn);
        // Fields are checked in order, username then password, and only after both is the server
        // asked.
        click(activity, R.id.signInBtn);
        assertEquals("Username is empty", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.username, (String) account.get("username"));
        click(activity, R.id.signInBtn);
        assertEquals("Password is empty", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.password, "wrong");
        click(activity, R.id.signInBtn);
        // A refused password shows the server's message in a dialog and stays on sign-in;
        // createAcount then opens setup.
        assertEquals("Sign in failed", title(dialog()));
        assertEquals("Wrong username or password", shadowOf(dialog()).getMessage().toString());
        assertTrue(shown(activity) instanceof SignInFragment);
        click(activity, R.id.createAcount);
        assertTrue(shown(activity) instanceof SetupFragment);
    }

    @Test
    public void forgotPasswordSendsResetLink() throws Exception {
        rpc(new String[1], "create_account", "name", "Me", "ids", list("me@example.com"));
        MainActivity activity = launch();
        click(activity, R.id.signIn);
        click(activity, R.id.forgotPassword);
        // The reset dialog is answered with the account's email, and the link is recorded for that
        // address.
        answer("me@example.com", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Reset link sent to me@example.com", ShadowToast.getTextOfLatestToast());
        assertNotNull(server.outbox.get("me@example.com"));
    }

    private ProfileFragment settings(MainActivity activity) {
        HomeFragment home = (HomeFragment) shown(activity);
        // The settings action belongs to Home's first child fragment, so its menu item is fired
        // there directly.
        home.getChildFragmentManager().getFragments().get(0).onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        settle();
        return (ProfileFragment) shown(activity);
    }

    private static void clickPreference(ProfileFragment settings, String key) {
        // Passes the preference to onPreferenceTreeClick, as a tap on it would.
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(key));
        settle();
    }

    @Test
    public void settingsChangeUsernameNameAndPassword() throws Exception {
        MainActivity activity = signedIn();
        ProfileFragment settings = settings(activity);
        assertEquals("Settings", activity.getSupportActionBar().getTitle().toString());
        Preference username = settings.findPreference("update_username");
        // The summaries show the current profile values.
        assertEquals(activity.getPrefStore().getUser().username, username.getSummary().toString());
        assertEquals("Me", settings.findPreference("update_name").getSummary().toString());

        clickPreference(settings, "update_username");
        answer("newname1", DialogInterface.BUTTON_POSITIVE);
        assertEquals("newname1", username.getSummary().toString());
        // A new username is also written to the auth store, so the next sign-in uses it.
        assertEquals("newname1", new PrefStore(app, PrefStore.AUTH_GROUP).getUsername());

        clickPreference(settings, "update_name");
        answer("New Name", DialogInterface.BUTTON_POSITIVE);
        assertEquals("New Name", settings.findPreference("update_name").getSummary().toString());
        assertEquals("New Name", activity.getPrefStore().getUser().name);

        clickPreference(settings, "update_password");
        answer("secret22", DialogInterface.BUTTON_POSITIVE);
        // The new password is stored, and a fresh launch that goes straight to Home shows the
        // stored credentials still sign in.
        assertEquals("secret22", new PrefStore(app, PrefStore.AUTH_GROUP).getPassword());
        assertTrue(shown(launch()) instanceof HomeFragment);
    }

    @Test
    public void serverRefusesABadUsername() throws Exception {
        ProfileFragment settings = settings(signedIn());
        String before = new PrefStore(app, PrefStore.AUTH_GROUP).getUsername();
        clickPreference(settings, "update_username");
        // The server refuses a username with a space. The dialog title carries the reason, and the
        // stored username stays as it was.
        answer("a b", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Invalid username", title(dialog()));
        assertEquals(before, new PrefStore(app, PrefStore.AUTH_GROUP).getUsername());
    }

    @Test
    public void settingsChangeAvatar() throws Exception {
        MainActivity activity = signedIn();
        // Request code 20 is the avatar pick on the settings screen. Once the upload returns, the
        // profile has a picture address.
        settings(activity).onActivityResult(20, Activity.RESULT_OK, new Intent().setData(pickedImage(activity)));
        settle();
        assertNotNull(activity.getPrefStore().getUser().picUrl);
    }

    @Test
    public void syncSettingIsSentWhenTheScreenIsLeftByUpOrBack() throws Exception {
        MainActivity activity = signedIn();
        String username = activity.getPrefStore().getUser().username;
        settings(activity);
        // Up is android.R.id.home, which onSupportNavigateUp turns into Back.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle();
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals("App Caller", activity.getSupportActionBar().getTitle().toString());
        // Home is back with its title and three tabs, and leaving settings with sync off sent
        // nothing.
        assertEquals(3, activity.getSupportActionBar().getTabCount());
        assertNull(server.syncedContacts(username));
        ProfileFragment settings = settings(activity);
        // Opening the reachable accounts screen, then Back, returns to settings, which
        // showFragment had stacked.
        clickPreference(settings, "show_accounts");
        activity.onBackPressed();
        settle();
        ((CheckBoxPreference) settings.findPreference("sync_contacts")).setChecked(true);
        // Leaving settings with sync on uploads the contacts.
        activity.onBackPressed();
        settle();
        assertNotNull(server.syncedContacts(username));
        ((CheckBoxPreference) settings(activity).findPreference("sync_contacts")).setChecked(false);
        activity.onBackPressed();
        settle();
        // Leaving settings with sync off clears them on the server.
        assertNull(server.syncedContacts(username));
        // Home is the first screen and was never stacked, so Back from it finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteAccountRemovesItAndCloses() throws Exception {
        MainActivity activity = signedIn();
        PrefStore auth = new PrefStore(app, PrefStore.AUTH_GROUP);
        clickPreference(settings(activity), "permanent_delete");
        // Deletion is confirmed by typing the account's email, after which the activity closes.
        answer("me@example.com", DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        try {
            // The old credentials must now fail with an RPC error; a successful login would reach
            // the AssertionError.
            rpc(new String[1], "login", "username", auth.getUsername(), "password", auth.getPassword());
            throw new AssertionError("the account is still there");
        } catch (standin.CallerServer.RpcError expected) {
        }
    }

    @Test
    public void manageReachableContacts() throws Exception {
        MainActivity activity = signedIn();
        ProfileFragment settings = settings(activity);
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("show_accounts"));
        // The preference click only commits a fragment transaction, which is run here so shown
        // returns the new screen.
        activity.getSupportFragmentManager().executePendingTransactions();
        ManageAccountsFragment accounts = (ManageAccountsFragment) shown(activity);
        // Deleting with nothing checked changes nothing: the setup email is still the first entry.
        accounts.onOptionsItemSelected(new RoboMenuItem(R.id.action_del_account));
        settle();
        ListView list = (ListView) accounts.getView().findViewById(R.id.listView);
        assertEquals("me@example.com", list.getAdapter().getItem(0));

        accounts.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_account));
        answer("you@example.com", DialogInterface.BUTTON_POSITIVE);
        // An email is only sent a verification and doesn't join the list, which is why the count
        // below is 2, not 3.
        assertEquals("Email verification sent", ShadowToast.getTextOfLatestToast());

        accounts.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_account));
        answer("+15551234", DialogInterface.BUTTON_POSITIVE);
        // A wrong code gives a dialog and adds nothing, so the number is entered again and
        // confirmed with the code the server sent.
        answer("000", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Wrong code", title(dialog()));
        accounts.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_account));
        answer("+15551234", DialogInterface.BUTTON_POSITIVE);
        answer(server.outbox.get("+15551234"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Phone number confirmed", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());

        CheckBox[] boxes = new CheckBox[2];
        for (int i = 0; i < 2; i++) {
            boxes[i] = (CheckBox) list.getAdapter().getView(i, null, list);
            boxes[i].setChecked(true);
        }
        accounts.onOptionsItemSelected(new RoboMenuItem(R.id.action_del_account));
        // Deleting every entry is refused, because one reachable contact must remain.
        assertEquals("You need 1 reachable contact", ShadowToast.getTextOfLatestToast());
        boxes[0].setChecked(false);
        // Row 1 is drawn into row 0's checkbox and still shows checked, so the checked state
        // follows the row, not the view.
        assertTrue(((CheckBox) list.getAdapter().getView(1, boxes[0], list)).isChecked());
        accounts.onOptionsItemSelected(new RoboMenuItem(R.id.action_del_account));
        settle();
        // Only the checked phone number is removed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("me@example.com", list.getAdapter().getItem(0));
    }

    @Test
    public void authGroupIsBackedUp() {
        // The app's registered backup agent is PrefBackup.
        assertEquals(PrefBackup.class.getName(), app.getApplicationInfo().backupAgentName);
    }
}
