/*
 * Static entry points for sign-in, uploads and contact sync. Each builds its parameters and hands
 * them to a JsonRpcTask or FileUploadTask with the caller's handler, so results arrive later on
 * that handler. Uploads reuse the session cookie that JsonRpcTask last received, so they need an
 * earlier successful RPC, normally the login that ensureLoggedIn makes.
 */
package com.ixberen.caller.api;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;

import com.ixberen.caller.CallerApplication;
import com.ixberen.caller.MainActivity;
import com.ixberen.caller.util.FileUploadTask;
import com.ixberen.caller.util.PrefStore;

import java.util.ArrayList;
import java.util.HashMap;

public class AuthApi {

    /**
     * Signs in with the stored credentials. success runs once the server accepts them; failure runs
     * when none are stored or the server refuses them.
     */
    public static void ensureLoggedIn(Context context, Runnable success, Runnable failure) {
        // Credentials live in the AUTH_GROUP store, apart from the default store that holds the
        // session and the profile.
        PrefStore auth = new PrefStore(context, PrefStore.AUTH_GROUP);
        String username = auth.getUsername();
        String password = auth.getPassword();
        // If either value is missing, failure runs at once on the calling thread, with no request.
        if (username == null || password == null) {
            failure.run();
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("username", username);
        params.put("password", password);
        new JsonRpcTask(params, new LoginCheckHandler(context, success, failure)).execute("login");
    }

    /**
     * The uploaded image becomes the account's picture.
     */
    public static void uploadAvatar(MainActivity activity, String path, Handler handler) {
        upload(path, "upload/avatar", handler);
    }

    /**
     * The handler gets the uploaded image's address ("url") to send with a call.
     */
    public static void uploadShare(MainActivity activity, String path, Handler handler) {
        upload(path, "upload/share", handler);
    }

    private static void upload(String path, String endpoint, Handler handler) {
        FileUploadTask task = new FileUploadTask(handler);
        // Uploads don't go through JsonRpcTask, so the cookie is attached by hand; it is null
        // until some RPC reply has set one.
        task.addHeader("Cookie", JsonRpcTask.getSessionCookie());
        task.execute(path, CallerApplication.serverUrl + endpoint);
    }

    /**
     * Sends the emails and phone numbers of the phone's contacts to the server.
     */
    public static void loadContacts(Context context, Handler handler) {
        ArrayList<String> contacts = new ArrayList<String>();
        // Asks for one column, DATA1, from every data row whose MIME type is email or phone; for
        // those two kinds it holds the address or the number. The query runs on the calling
        // thread.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.DATA1},
                ContactsContract.Data.MIMETYPE + " IN (?, ?)",
                new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
        // A null cursor skips reading, and an empty list is still sent.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contacts.add(cursor.getString(0));
            }
            cursor.close();
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("contacts", contacts);
        new JsonRpcTask(params, handler).execute("sync_contacts");
    }
}
