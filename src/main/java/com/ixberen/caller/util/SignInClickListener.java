/*
 * Dialog button handler that opens a new SignInFragment in the hosting activity.
 */
package com.ixberen.caller.util;

import android.content.Context;
import android.content.DialogInterface;

import com.ixberen.caller.MainActivity;
import com.ixberen.caller.fragment.SignInFragment;

final class SignInClickListener implements DialogInterface.OnClickListener {

        final Context context;

        SignInClickListener(Context context) {
            this.context = context;
        }

        public void onClick(DialogInterface dialog, int id) {
            // The context passed in must be a MainActivity, otherwise this cast throws
            // ClassCastException.
            final MainActivity activity = (MainActivity)context;
            activity.showFragment(new SignInFragment());
        }
    }
