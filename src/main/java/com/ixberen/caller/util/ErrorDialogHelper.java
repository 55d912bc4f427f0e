/*
 * Shows an alert for a failed JSON-RPC reply delivered in a Message and tells the caller whether
 * it did. For one error code it offers a list of accounts with reset-password and sign-in buttons,
 * which hand off to ResetPasswordClickListener and SignInClickListener. Other errors just show
 * their data as text.
 */
package com.ixberen.caller.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class ErrorDialogHelper {

    /**
     * Returns false without showing anything when arg1 is 1, which callers such as ResetHandler
     * treat as success. Any other value requires msg.obj to be a JSONRPC2Error.
     */
    public static boolean handleError(Context context, Message msg) {
        boolean ret = false;
        if (msg.arg1 != 1) {
            ret = true;
            // error
            com.thetransactioncompany.jsonrpc2.JSONRPC2Error error = (com.thetransactioncompany.jsonrpc2.JSONRPC2Error)msg.obj;
            int code = error.getCode();
            AlertDialog.Builder alert = new AlertDialog.Builder(context)
                    .setTitle(error.getMessage());
            // For code -32001 the error data must be a JSON array. Each entry becomes a choice in
            // the spinner, and the reset listener reads the selected one.
            if (code == -32001) {
                List<String> emails = new ArrayList<String>();
                org.json.simple.JSONArray accounts = (org.json.simple.JSONArray)error.getData();
                for (int i = 0; i < accounts.size(); i++) {
                    emails.add(accounts.get(i).toString());
                }
                final Spinner spinner = new Spinner(context);
                spinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, emails));
                alert.setView(spinner)
                    .setNegativeButton("Reset Password", new ResetPasswordClickListener(spinner, context))
                    .setPositiveButton("Sign In", new SignInClickListener(context))
                    .setNeutralButton("Cancel", null);
            } else {
                alert.setNeutralButton("Cancel", null);
                if (error.getData() != null) {
                    alert.setMessage(error.getData().toString());
                }
            }
            alert.show();
        }
        return ret;
    }
}
