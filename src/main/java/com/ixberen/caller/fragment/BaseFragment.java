/*
 * Common base for the app's fragments. It gives typed access to the hosting MainActivity and sets
 * the action bar title from getTitle once the view exists, so subclasses override getTitle to
 * change it.
 */
package com.ixberen.caller.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixberen.caller.MainActivity;
import com.ixberen.caller.R;

public abstract class BaseFragment extends Fragment {

	public String getTitle() {
		return getString(R.string.app_name);
	}

	public MainActivity getMainActivity() {
		// The cast assumes the host is a MainActivity.
		return (MainActivity) getActivity();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// set title
		getMainActivity().getSupportActionBar().setTitle(getTitle());
	}
}
