/*
 * Settings screen built from the settings preference XML. Clicks on the account preferences open
 * dialogs whose Save buttons are handled by separate listener classes. The avatar preference picks
 * an image, saves it, and uploads it, and show_accounts opens another fragment. While the view
 * exists, the sync_contacts switch is watched: onSharedPreferenceChanged sets changed, and
 * onDestroyView compares the stored value with syncEnabled. It then starts a contact upload or a
 * remove_sync_contacts call.
 */
package com.ixberen.caller.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;

import com.ixberen.caller.MainActivity;
import com.ixberen.caller.R;
import com.ixberen.caller.api.AuthApi;
import com.ixberen.caller.api.JsonRpcTask;
import com.ixberen.caller.model.User;
import com.ixberen.caller.util.ImageUtils;
import com.ixberen.caller.util.PrefStore;

import java.io.IOException;

public class ProfileFragment extends com.github.machinarius.preferencefragment.PreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set in onCreate and read by the reply handlers in this package, so those handlers rely on
     * onCreate having run.
     */
    MainActivity activity;
    private SharedPreferences prefs;
    /**
     * changed records any edit to sync_contacts, and syncEnabled holds its value when the view
     * was created. onDestroyView compares the two.
     */
    private boolean changed = false;
    private boolean syncEnabled = false;

    public String getTitle() {
        return "Settings";
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        Log.d("Caller", preference.getKey());
        // Keys are matched one by one, and any key not listed falls through to the superclass call
        // at the end.
        if (preference.getKey().equals("update_username")) {
            // Username and password use the AUTH_GROUP store, while the name comes from the
            // default store's User.
            final PrefStore pref = new PrefStore(getActivity(), PrefStore.AUTH_GROUP);
            final EditText input = new EditText(activity);
            input.setText(pref.getUsername());
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("Change Username")
                    .setMessage("Must be at least 5 characters and alphanumeric")
                    .setView(input)
                    .setPositiveButton("Save", new UsernameSaveListener(this, input, pref, preference))
                    .setNegativeButton("Cancel", null);
            dialog.show();
        } else if (preference.getKey().equals("update_name")) {
            final PrefStore pref = new PrefStore(getActivity());
            final EditText input = new EditText(activity);
            final User user = pref.getUser();
            input.setText(user.name);
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("Change Name")
                    .setView(input)
                    .setPositiveButton("Save", new NameSaveClickListener(this, input, user, pref, preference))
                    .setNegativeButton("Cancel", null);
            dialog.show();

        } else if (preference.getKey().equals("update_password")) {
            final PrefStore pref = new PrefStore(getActivity(), PrefStore.AUTH_GROUP);
            final EditText input = new EditText(activity);
            // Masks the typed password.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("Change Password")
                    .setMessage("Please choose a strong password")
                    .setView(input)
                    .setPositiveButton("Save", new PasswordSaveClickListener(this, input, pref))
                    .setNegativeButton("Cancel", null);
            dialog.show();
        } else if (preference.getKey().equals("update_avatar")) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 20 links this pick to the branch in onActivityResult.
            startActivityForResult(photoPickerIntent, 20);
        } else if (preference.getKey().equals("permanent_delete")) {
            // The contact typed here is handed to DeleteAccountClickListener with the input field.
            final EditText input = new EditText(activity);
            input.setHint("Enter a reachable contact");
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                    .setTitle("Warning Account Deletion")
                    .setMessage("This will delete all your data and cannot be reversed")
                    .setView(input)
                    .setPositiveButton("Delete Account", new DeleteAccountClickListener(this, input))
                    .setNegativeButton("Cancel", null);
            dialog.show();
        } else if (preference.getKey().equals("show_accounts")) {
            activity.showFragment(ManageAccountsFragment.newInstance());
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Caller", requestCode + "--" + resultCode);
        // Only a successful result for request code 20 is handled. Any other result is only
        // logged.
        if (resultCode == Activity.RESULT_OK && requestCode == 20) {
            try {
                // The picked image is loaded as a Bitmap and saved as avatar.png under the storage
                // path, with 250 passed to saveBitmap. The upload then reads from that file.
                Bitmap image = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
                String fname = ImageUtils.getStoragePath("avatar.png");
                ImageUtils.saveBitmap(getResources(), image, fname, 250);
                activity.showProgress("Uploading...");
                AuthApi.uploadAvatar(activity, fname, new ReloadHandler(this));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        // activity is cached here for the dialogs, the menu setup, and the reply handlers.
        activity = (MainActivity) getActivity();
        android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
        // Removes the tabs and sets standard navigation with an up button. This undoes the tabbed
        // setup that HomeFragment makes.
        if (actionBar != null) {
            actionBar.removeAllTabs();
            actionBar.setNavigationMode(android.support.v7.app.ActionBar.NAVIGATION_MODE_STANDARD);
            setHasOptionsMenu(true);
            actionBar.setTitle("Settings");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(getTitle());
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // syncEnabled records the switch state at creation, which is the baseline for the
        // comparison in onDestroyView.
        syncEnabled = prefs.getBoolean("sync_contacts", false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after the superclass call leaves this screen with no menu items.
        menu.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
	    // Unregistered here to match the registration in onViewCreated.
	    getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        boolean enabled = prefs.getBoolean("sync_contacts", false);
        // Example: the switch is off at creation, then turned on and back off. changed is true but
        // enabled equals syncEnabled, so nothing is sent. If it is turned on and left on,
        // loadContacts uploads the contacts.
        if (changed && syncEnabled != enabled) {
            if (enabled) {
                AuthApi.loadContacts(activity, new SyncContactsHandler(this));
            } else {
                new JsonRpcTask(new RemoveSyncHandler(this)).execute("remove_sync_contacts");
            }
        }
        // Reset so that a later view of the same fragment compares against the value stored now.
        changed = false;
        syncEnabled = enabled;
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("sync_contacts")) {
            changed = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
	    // Registered once the view exists, so only edits made while this screen is shown set
	    // changed.
	    getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        User user = activity.getPrefStore().getUser();
        Preference usernamePref = getPreferenceScreen().findPreference("update_username");
        usernamePref.setSummary(user.username);
        Preference namePref = getPreferenceScreen().findPreference("update_name");
        namePref.setSummary(user.name);

    }

}
