/*
 * Lists the apps stored in the local database so the user can pick one to call a contact through.
 * The contact comes either from the arguments, as a User serialized to JSON by
 * newInstanceForContact, or from a text field the user types into. When no apps are stored,
 * CallerService is started to load them. AppsReceiver, registered while the fragment is resumed,
 * then reloads the list and hides progress when the BROADCAST_APPS broadcast arrives.
 */
package com.ixberen.caller.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixberen.caller.R;
import com.ixberen.caller.adapter.AppCursorAdapter;
import com.ixberen.caller.adapter.AppViewHolder;
import com.ixberen.caller.model.AppItem;
import com.ixberen.caller.model.User;
import com.ixberen.caller.service.CallerService;

public class CallToFragment extends SearchFragment implements android.support.v7.widget.SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {

	private AppCursorAdapter adapter;
	private ListView listView;
	private EditText contactInput;
	private BroadcastReceiver appsReceiver = new AppsReceiver(this);
	private User contact = null;

	/**
	 * The user is stored as a JSON string, and onCreateView parses it back with User.fromMap.
	 */
	public static CallToFragment newInstanceForContact(User user) {
		CallToFragment callToFragment = new CallToFragment();
		Bundle args = new Bundle();
		args.putString("user", user.toJson());
		callToFragment.setArguments(args);
		return callToFragment;
	}

	public static CallToFragment newInstance() {
		return new CallToFragment();
	}

	/**
	 * Starts CallerService with an empty packageName extra and shows progress. The progress is
	 * hidden by AppsReceiver when the app list broadcast arrives, not here.
	 */
	private void requestContactsLoad() {
		getMainActivity().showProgress("Loading...");
		Intent intent = new Intent(getMainActivity(), CallerService.class);
		intent.putExtra("packageName", "");

		getMainActivity().startService(intent);
	}


	@Override
	public void reloadCursor(String query) {
		// Every query, including null, goes through searchApps.
		adapter.changeCursor(getMainActivity().db.searchApps(query));
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_callto, container, false);
		listView = (ListView) rootView.findViewById(R.id.listView);
		contactInput = (EditText) rootView.findViewById(R.id.contact);

		if (getArguments() != null) {
			String json = getArguments().getString("user");
			// When opened for a contact, the typed-contact field is hidden and the parsed User is
			// used instead.
			if (json != null) {
				contact = User.fromMap((org.json.simple.JSONObject) org.json.simple.JSONValue.parse(json));
				contactInput.setVisibility(View.GONE);
			}
		}

		Cursor cursor = getMainActivity().db.queryApps();

		// An empty cursor is still given to the adapter, and the list fills later through
		// reloadCursor once the service broadcasts.
		if (cursor.getCount() == 0) {
			requestContactsLoad();
		}

		// list all installed apps
		if (adapter != null) adapter.changeCursor(null);
		// On view recreation the previous adapter's cursor is released before it is replaced.
		adapter = new AppCursorAdapter(getMainActivity(), cursor, false);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);


		setHasOptionsMenu(true);

		return rootView;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		AppItem item = (AppItem) ((AppViewHolder) view.getTag()).label.getTag();
		// A preset contact is called by its username, and then the screen is left. A typed contact
		// stays on this screen so another app can be picked. An empty field only shows a toast.
		if (contact != null) {
			getMainActivity().call(contact.username, item);
			getMainActivity().onBackPressed();
		} else if (contactInput.getText().length() > 0) {
			getMainActivity().call(contactInput.getText().toString(), item);
		} else {
			Toast.makeText(getMainActivity(), "Contact empty", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {
			// Stored apps are cleared before the service reloads them.
			getMainActivity().db.clearApps();
			requestContactsLoad();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.menu_callto, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Matches the registration in onResume, so the receiver is active only while resumed.
		getMainActivity().unregisterReceiver(appsReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		getMainActivity().registerReceiver(appsReceiver, new IntentFilter("com.ixberen.caller.BROADCAST_APPS"));
	}


}
