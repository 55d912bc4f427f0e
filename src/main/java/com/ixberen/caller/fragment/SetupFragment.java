/*
 * Sign-up screen that collects a display name, an optional avatar, the device's email accounts to
 * use as reachable contacts, and whether to sync contacts. Submitting starts a chain:
 * createAccount sends "create_account", then CreateAccountHandler stores the returned credentials
 * and calls uploadAvatar. uploadAvatar either uploads the picked image or goes straight to
 * applyContactSync, which either loads contacts (ending in ContactSyncHandler) or completes
 * sign-in itself. The progress indicator shown in createAccount stays up for the whole chain, and
 * each end of the chain hides it.
 */
package com.ixberen.caller.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixberen.caller.R;
import com.ixberen.caller.adapter.ContactSelectAdapter;
import com.ixberen.caller.api.AuthApi;
import com.ixberen.caller.api.JsonRpcTask;
import com.ixberen.caller.util.ImageUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class SetupFragment extends BaseFragment implements View.OnClickListener {
    private Button setupButton;
    private Button expressButton;
    private EditText nameInput;
    private ImageView avatarView;
    private ListView accountList;
    private TextView advancedLink;
    private RelativeLayout advancedLayout;
    private RelativeLayout expressLayout;
    private CheckBox syncCheckBox;
    private TextView signInLink;

    /**
     * Built in onCreateView from the device accounts; its selection becomes the "ids" sent to
     * create_account.
     */
    private ContactSelectAdapter accountAdapter;
    /**
     * Stays null unless an image was picked and decoded; uploadAvatar skips the upload when it is
     * null.
     */
    private String avatarPath = null;

    @Override
    public String getTitle() {
        return "App Caller Setup";
    }

    /**
     * A name made only of spaces counts as empty because of trim. With no selected contact, no
     * request is sent.
     */
    public void submit() {
        if (nameInput.getText().toString().trim().length() == 0) {
            Toast.makeText(getMainActivity(), "Display name is empty", Toast.LENGTH_SHORT).show();
        }else if (accountAdapter.getSelected().size() == 0) {
            Toast.makeText(getMainActivity(), "You need atleast 1 reachable contact", Toast.LENGTH_LONG).show();
        }else{
            createAccount();
        }
    }

    public void createAccount() {
        getMainActivity().showProgress("Loading...");
        HashMap params = new HashMap();
        params.put("name", nameInput.getText().toString());
        params.put("ids", accountAdapter.getSelected());
        new JsonRpcTask(params, new CreateAccountHandler(this)).execute("create_account");
    }

    /**
     * Called by CreateAccountHandler after the session cookie is saved; both branches end in
     * applyContactSync, either directly or through AvatarUploadHandler.
     */
    public void uploadAvatar() {
        if (avatarPath != null) {
            AuthApi.uploadAvatar(getMainActivity(), avatarPath, new AvatarUploadHandler(this));
        }else{
            applyContactSync();
        }
    }

    /**
     * The checkbox state is stored under "sync_contacts" in the default shared preferences before
     * branching, and commit writes it synchronously. Without sync, this method ends the chain
     * itself, taking the same steps ContactSyncHandler takes on success.
     */
    public void applyContactSync() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getMainActivity());
        prefs.edit().putBoolean("sync_contacts", syncCheckBox.isChecked()).commit();
        if ( syncCheckBox.isChecked()) {
            AuthApi.loadContacts(getMainActivity(), new ContactSyncHandler(this));
        }else{
            getMainActivity().hideProgress();
            getMainActivity().onSignedIn();
            getMainActivity().switchFragment(new HomeFragment());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("Caller", requestCode + "--" + resultCode);
        // A cancelled pick returns a result code other than RESULT_OK and leaves avatarPath
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // 1 matches the request code passed to startActivityForResult in onClick.
            if (requestCode == 1) {
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getMainActivity().getContentResolver(), intent.getData());

                    // The picked image is written to avatar.png in storage with 250 passed to
                    // saveBitmap, and the preview shows the decoded bitmap.
                    avatarPath = ImageUtils.getStoragePath("avatar.png");
                    ImageUtils.saveBitmap(getResources(), bitmap, avatarPath, 250);
                    avatarView.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves all five clickable views. The advanced link swaps the express layout
        // for the advanced one, and both setup buttons submit the same way.
        if (v.equals(advancedLink)) {
            advancedLayout.setVisibility(View.VISIBLE);
            expressLayout.setVisibility(View.GONE);
        }else if (v.equals(setupButton)||v.equals(expressButton)) {
            submit();
        }else if (v.equals(signInLink)) {
            getMainActivity().switchFragment(new SignInFragment());
        }else if (v.equals(avatarView))  {
            // let the user pick an avatar image from the gallery
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup, container, false);

        setupButton = (Button) view.findViewById(R.id.setup);
        expressButton = (Button) view.findViewById(R.id.express);
        nameInput = (EditText) view.findViewById(R.id.name);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        accountList = (ListView) view.findViewById(R.id.listView);
        advancedLink = (TextView) view.findViewById(R.id.advanceSetup);
        advancedLayout = (RelativeLayout) view.findViewById(R.id.advanceLayout);
        expressLayout = (RelativeLayout) view.findViewById(R.id.expressLayout);
        syncCheckBox = (CheckBox) view.findViewById(R.id.contactSync);
        signInLink = (TextView) view.findViewById(R.id.signIn);

        setupButton.setOnClickListener(this);
        advancedLink.setOnClickListener(this);
        expressButton.setOnClickListener(this);
        signInLink.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager mgr = AccountManager.get(getMainActivity());
        Account[] accounts = mgr.getAccounts();
        ArrayList<String> possibleEmails = new ArrayList<String>();
        for (Account account : accounts) {
            // Only account names shaped like email addresses are kept, and each only once; two
            // accounts with the same address yield one entry.
            if (emailPattern.matcher(account.name).matches() && !possibleEmails.contains(account.name)) {
                possibleEmails.add(account.name);
            }
        }

        accountAdapter = new ContactSelectAdapter(getMainActivity(), possibleEmails);
        accountList.setAdapter(accountAdapter);
        // The side menu is disabled while setup is shown, so the menu cannot be used to navigate
        // away.
        getMainActivity().getSideMenu().setEnabled(false);
        return view;
    }
}
