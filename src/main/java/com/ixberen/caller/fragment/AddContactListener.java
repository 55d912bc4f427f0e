/*
 * Dialog click handler that sends the typed text to the server as an add_contact call and shows
 * progress until AddContactHandler hides it.
 */
package com.ixberen.caller.fragment;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ixberen.caller.api.JsonRpcTask;

import java.util.HashMap;

class AddContactListener implements DialogInterface.OnClickListener {
	final SearchFragment fragment;
	final EditText input;

	AddContactListener(SearchFragment fragment, EditText input) {
		this.fragment = fragment;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		HashMap<String, Object> args = new HashMap<>();
		args.put("contact", input.getText().toString());
		fragment.getMainActivity().showProgress("Adding contact...");
		// The handler keeps this listener so it can reach the fragment and its activity when the
		// reply arrives.
		new JsonRpcTask(args, new AddContactHandler(this)).execute("add_contact");
	}
}
