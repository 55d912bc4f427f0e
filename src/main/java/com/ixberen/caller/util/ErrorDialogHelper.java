package com.ixberen.caller.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class ErrorDialogHelper {

    public static boolean handleError(Context context, Message msg) {
        boolean ret = false;
        if (msg.arg1 != 1) {
            ret = true;
            // error
            com.b.a.a_2 error = (com.b.a.a_2)msg.obj;
            int code = error.a();
            AlertDialog.Builder alert = new AlertDialog.Builder(context)
                    .setTitle(error.getMessage());
            if (code == -32001) {
                List<String> emails = new ArrayList<String>();
                a.a.a.a_2 acounts = (a.a.a.a_2)error.b();
                for (int i = 0; i < acounts.size(); i++) {
                    emails.add(acounts.get(i).toString());
                }
                final Spinner spinner = new Spinner(context);
                spinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, emails));
                alert.setView(spinner)
                    .setNegativeButton("Reset Password", new ResetPasswordClickListener(spinner, context))
                    .setPositiveButton("Sign In", new SignInClickListener(context))
                    .setNeutralButton("Cancel", null);
            } else {
                alert.setNeutralButton("Cancel", null);
                if (error.b() != null) {
                    alert.setMessage(error.b().toString());
                }
            }
            alert.show();
        }
        return ret;
    }
}
