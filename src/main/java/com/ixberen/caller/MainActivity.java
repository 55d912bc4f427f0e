/*
 * Hosts every screen in one container and sends sign-in to the first of them. onCreate installs
 * the side menu and picks the screen to open after a successful sign-in: Home, or a contact list
 * for a shared text or image. AuthApi.ensureLoggedIn then chooses between that screen and Setup.
 * Calls, shares and profile reloads go out as background requests, and their handlers come back to
 * hideProgress, placeCall and the PrefStore here. showProgress and hideProgress share the
 * "progress" tag, so each request opens one dialog that its handler closes.
 */
package com.ixberen.caller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixberen.caller.api.AuthApi;
import com.ixberen.caller.api.JsonRpcTask;
import com.ixberen.caller.database.CallerDatabase;
import com.ixberen.caller.fragment.BaseListFragment;
import com.ixberen.caller.fragment.MainMenuFragment;
import com.ixberen.caller.fragment.ProgressFragment;
import com.ixberen.caller.model.AppItem;
import com.ixberen.caller.model.FriendRequest;
import com.ixberen.caller.util.AppUtils;
import com.ixberen.caller.util.ImageUtils;
import com.ixberen.caller.util.PrefStore;

import java.io.IOException;
import java.util.HashMap;

/**
 * Hosts every screen. It signs in with the stored credentials and opens Home, or Setup when that
 * fails; a shared text or image opens the contact list to send it to.
 */
public class MainActivity extends AppCompatActivity {
    public CallerDatabase db;
    private PrefStore prefStore;
    private View sideMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        db = new CallerDatabase(this);
        prefStore = new PrefStore(this);
        sideMenu = findViewById(R.id.sideMenu);
        // The side menu has a container of its own and never joins the back stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.sideMenu, new MainMenuFragment()).commit();

        Runnable signedIn = new OpenHomeFragmentTask(this);
        Intent intent = getIntent();
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            // Any type other than text/plain is taken as an image, read from EXTRA_STREAM.
            signedIn = new OpenShareFragmentTask(this, "text/plain".equals(intent.getType())
                    ? BaseListFragment.newInstanceForText(intent.getStringExtra(Intent.EXTRA_TEXT))
                    : BaseListFragment.newInstanceForImage((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)));
        }
        // Sign-in is asynchronous, so onCreate returns before either task runs. The one exception
        // is that failure runs at once when no credentials are stored.
        AuthApi.ensureLoggedIn(this, signedIn, new OpenSetupFragmentTask(this));
        AppUtils.checkPlayServices(this);
    }

    /** The Up arrow goes back, as Back does. */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /** Shows fragment; Back returns to the screen it replaces, but not from the first screen. */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment);
        // The first screen is not stacked, so Back from it finishes the activity instead of
        // leaving an empty container.
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public void switchFragment(Fragment fragment) {
        // Replaces without a back stack entry, for screens that Back should not return to.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public void showProgress(String message) {
        ProgressFragment.newInstance(message).show(getSupportFragmentManager(), "progress");
    }

    public void hideProgress() {
        DialogFragment progress = (DialogFragment) getSupportFragmentManager().findFragmentByTag("progress");
        if (progress != null) {
            // A handler can arrive after the activity has saved its state, when a plain dismiss
            // would throw IllegalStateException.
            progress.dismissAllowingStateLoss();
        }
    }

    public PrefStore getPrefStore() {
        return prefStore;
    }

    public View getSideMenu() {
        return sideMenu;
    }

    public void onSignedIn() {
        // Enables the side menu, then fetches the profile again so the stored user is current.
        sideMenu.setEnabled(true);
        reload();
    }

    /**
     * Fetches the signed-in user's profile into the store.
     */
    public void reload() {
        // Sends no parameters, so the server answers for the account of the session cookie;
        // UserLoadHandler stores the reply.
        new JsonRpcTask(new UserLoadHandler(this)).execute("get_user");
    }

    public void call(String username, AppItem app) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("username", username);
        // The app travels as a JSON string, which CallHandler copies into an extra and
        // CallActivity parses with AppItem.fromMap.
        params.put("app", app.toJson());
        placeCall(params);
    }

    public void shareText(FriendRequest contact, String text) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("username", contact.user.username);
        params.put("text", text);
        placeCall(params);
    }

    public void shareImage(FriendRequest contact, Parcelable image) {
        try {
            // Reads the shared image through its content URI, rewrites it to share.png in storage
            // and uploads it. ShareUploadHandler places the call once the upload returns an
            // address.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), (Uri) image);
            String path = ImageUtils.getStoragePath("share.png");
            ImageUtils.saveBitmap(getResources(), bitmap, path, 1024);
            showProgress("Uploading...");
            AuthApi.uploadShare(this, path, new ShareUploadHandler(this, contact));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void placeCall(HashMap<String, Object> params) {
        showProgress("Calling...");
        // The same map goes to CallHandler, so the extras of the caller's screen match what was
        // sent.
        new JsonRpcTask(params, new CallHandler(this, params)).execute("call");
    }
}
