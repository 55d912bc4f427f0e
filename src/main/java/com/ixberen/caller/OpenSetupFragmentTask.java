/*
 * A Runnable that, each time it runs, has MainActivity show a newly created SetupFragment.
 */
package com.ixberen.caller;

import com.ixberen.caller.fragment.SetupFragment;

class OpenSetupFragmentTask implements Runnable {
    final MainActivity activity;

    OpenSetupFragmentTask(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showFragment(new SetupFragment());
    }
}
