/*
 * Runs after a successful sign-in from a share. It does the usual signed-in steps, then puts the
 * contact list in the container without a back stack entry, so that list is the first screen.
 */
package com.ixberen.caller;

import android.support.v4.app.Fragment;

class OpenShareFragmentTask implements Runnable {
    final MainActivity activity;
    final Fragment fragment;

    OpenShareFragmentTask(MainActivity activity, Fragment fragment){
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        activity.onSignedIn();
        activity.switchFragment(fragment);
    }
}
