/*
 * A Runnable that first calls MainActivity.onSignedIn and then has the activity show a newly
 * created HomeFragment.
 */
package com.ixberen.caller;

import com.ixberen.caller.fragment.HomeFragment;

class OpenHomeFragmentTask implements Runnable {
    final MainActivity activity;

    OpenHomeFragmentTask(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onSignedIn();
        activity.showFragment(new HomeFragment());
    }
}
