/*
 * Lets a broadcast reload a BaseListFragment's list. The intent's content is ignored, and
 * reloadCursor always gets null as its search.
 */
package com.ixberen.caller.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the contact list when CallerService has changed the contacts table.
 */
class ContactsRefreshReceiver extends BroadcastReceiver {
	final BaseListFragment fragment;

	ContactsRefreshReceiver(BaseListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		fragment.reloadCursor(null);
	}
}
