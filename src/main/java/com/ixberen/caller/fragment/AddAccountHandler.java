/*
 * Handles the "add_account" reply. It hides the progress indicator, lets ErrorDialogHelper deal
 * with failures, and on success branches on the returned string. An "email" reply only shows a
 * toast. A "phone" reply opens a dialog for the SMS code, and its Confirm button passes the input
 * and this handler's params to VerifyCodeClickListener.
 */
package com.ixberen.caller.fragment;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.ixberen.caller.util.ErrorDialogHelper;

import java.util.HashMap;

class AddAccountHandler extends Handler {
    final AddAccountClickListener owner;
    /**
     * Same map instance as the request's params; it already holds "identity", so confirm_phone can
     * send the identity and the code together.
     */
    final HashMap params;
    AddAccountHandler(AddAccountClickListener owner, HashMap params) {
        super();
        this.owner = owner;
        this.params = params;
    }

    @Override
    public void handleMessage(Message response) {
        super.handleMessage(response);
        owner.owner.getMainActivity().hideProgress();
        if (!ErrorDialogHelper.handleError(owner.owner.getMainActivity(), response)) {
            // Any reply string other than "email" or "phone" matches neither branch, and nothing
            // is shown.
            if (response.obj.toString().equals("email")) {
                Toast.makeText(owner.owner.getMainActivity(), "Email verification sent", Toast.LENGTH_SHORT).show();
            }else if (response.obj.toString().equals("phone")) {
                // show verify code input
                final EditText input = new EditText(owner.owner.getMainActivity());
                input.setHint("Enter SMS Code");
                // The number input type brings up a digit keyboard for the code.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                new AlertDialog.Builder(owner.owner.getMainActivity())
                        .setTitle("Confirm Phone")
                        .setView(input)
                        .setPositiveButton("Confirm", new VerifyCodeClickListener(this, input))
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        }
    }
}
