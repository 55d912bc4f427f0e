/*
 * Handles the remove_contact reply. It hides progress and, if no error is reported, deletes the
 * contact whose id came from the context menu, then reloads the list.
 */
package com.ixberen.caller.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.AdapterView;

import com.ixberen.caller.util.ErrorDialogHelper;

class DeleteContactHandler extends Handler {
	final BaseListFragment fragment;
	/**
	 * Kept from the menu event because the local delete uses this id rather than anything in the
	 * reply.
	 */
	final AdapterView.AdapterContextMenuInfo menuInfo;

	DeleteContactHandler(BaseListFragment fragment, AdapterView.AdapterContextMenuInfo menuInfo) {
		this.fragment = fragment;
		this.menuInfo = menuInfo;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		fragment.getMainActivity().hideProgress();

		if (!ErrorDialogHelper.handleError(fragment.getMainActivity(), msg)) {
			fragment.getMainActivity().db.deleteContact(menuInfo.id);
			fragment.reloadCursor(null);
		}
	}
}
