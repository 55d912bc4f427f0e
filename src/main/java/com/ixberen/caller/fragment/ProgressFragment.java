/*
 * Dialog fragment that shows a ProgressDialog. Its message is passed through the arguments, so the
 * message is still there when the fragment is recreated.
 */
package com.ixberen.caller.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressFragment extends DialogFragment {
	private String message;

	public static ProgressFragment newInstance(String message) {
		ProgressFragment fragment = new ProgressFragment();
		Bundle args = new Bundle();
		args.putString("message", message);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		// getArguments is set only on instances built through newInstance.
		message = getArguments().getString("message");
		dialog.setMessage(message);
		return dialog;
	}

}
