/*
 * Broadcast receiver that, on the BROADCAST_APPS action, reloads the CallToFragment app list and
 * hides the progress dialog shown by requestContactsLoad.
 */
package com.ixberen.caller.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class AppsReceiver extends BroadcastReceiver {
	final CallToFragment fragment;

	AppsReceiver(CallToFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// CallToFragment registers it for this action only, and only while resumed.
		if (intent.getAction().equals("com.ixberen.caller.BROADCAST_APPS")) {
			Log.d("Caller", "BroadcastApps");
			fragment.reloadCursor(null);
			fragment.getMainActivity().hideProgress();
		}
	}
}
