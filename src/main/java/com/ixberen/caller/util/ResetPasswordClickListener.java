/*
 * Dialog button handler that sends a reset_password JSON-RPC call for the address selected in the
 * spinner. A ResetHandler built from this listener reports the outcome.
 */
package com.ixberen.caller.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Spinner;

import com.ixberen.caller.api.JsonRpcTask;

import java.util.HashMap;

final class ResetPasswordClickListener implements DialogInterface.OnClickListener {

        final Spinner spinner;
        final Context context;

        ResetPasswordClickListener(Spinner spinner, Context context) {
            this.spinner = spinner;
            this.context = context;
        }

        public void onClick(DialogInterface dialog, int id) {
            HashMap params = new HashMap();
            params.put("email", spinner.getSelectedItem().toString());
            // The ResetHandler is created here, during onClick on the main thread, so its replies
            // are handled on that thread too.
            new JsonRpcTask(params, new ResetHandler(this))
                    .execute("reset_password");
        }
    }
