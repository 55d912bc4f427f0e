/*
 * Receives the reply to a password-reset request on the thread that created it. It either shows
 * the error dialog or confirms with a toast naming the address chosen in the listener's spinner.
 */
package com.ixberen.caller.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ResetHandler extends Handler {

        final ResetPasswordClickListener listener;

        ResetHandler(ResetPasswordClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // handleError returns false only for a success reply, so the toast appears just then.
            if (!ErrorDialogHelper.handleError(listener.context, msg)) {
                Toast.makeText(listener.context, "Reset link sent to " + listener.spinner.getSelectedItem().toString(), Toast.LENGTH_LONG).show();
            }
        }
    }
