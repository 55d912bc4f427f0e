/*
 * Shows the locally stored active contacts in a list, filtered by the search box. Tapping a
 * contact opens the app picker for it, or sends pending shared text or an image to it. Contacts
 * are fetched from the server page by page through loadContacts and ContactsLoadHandler, which
 * write them into the activity's database before the cursor is reloaded. Context menu actions send
 * remove_contact or set_status calls, and their handlers update the database and call
 * reloadCursor. A refresh broadcast receiver is registered between onResume and onPause.
 */
package com.ixberen.caller.fragment;

import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixberen.caller.R;
import com.ixberen.caller.adapter.ContactCursorAdapter;
import com.ixberen.caller.adapter.ContactViewHolder;
import com.ixberen.caller.api.JsonRpcTask;
import com.ixberen.caller.model.FriendRequest;
import com.ixberen.caller.util.AppUtils;

import java.util.HashMap;

public class BaseListFragment extends SearchFragment
		implements AdapterView.OnItemClickListener {

	private ContactCursorAdapter adapter;
	private ListView listView;
	private ContactsRefreshReceiver contactsReceiver = new ContactsRefreshReceiver(this);
	/**
	 * Set from the arguments in onCreateView; at most one of these two is non-null, and it turns
	 * an item tap into a share.
	 */
	private String pendingText = null;
	private Parcelable pendingImage = null;

	/**
	 * Builds an instance that shares the given image with whichever contact is tapped.
	 */
	public static BaseListFragment newInstanceForImage(Uri img) {
		BaseListFragment fragment = new BaseListFragment();
		Bundle args = new Bundle();
		args.putParcelable("shareImage", img);
		fragment.setArguments(args);
		return fragment;
	}

	public static BaseListFragment newInstance() {
		return new BaseListFragment();
	}

	/**
	 * Builds an instance that shares the given text with whichever contact is tapped.
	 */
	public static BaseListFragment newInstanceForText(String text) {
		BaseListFragment fragment = new BaseListFragment();
		Bundle args = new Bundle();
		args.putString("shareText", text);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Requests one page of contacts. A null cursor means the first page, and only the first page
	 * shows the progress dialog. ContactsLoadHandler calls back with each next cursor until none
	 * is left, so one dialog stays up across all pages and is hidden after the last one.
	 */
	final void loadContacts(String cursor) {
		if (cursor == null)
			getMainActivity().showProgress("Loading...");
		HashMap<String, Object> args = new HashMap<>();
		if (cursor != null)
			args.put("cursor", cursor);
		new JsonRpcTask(args, new ContactsLoadHandler(this)).execute("list_contact");
	}

	@Override
	public void reloadCursor(String query) {
		// changeCursor closes the previous cursor, so repeated searches do not leak cursors.
		adapter.changeCursor(queryCursor(query));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only a null query returns all active contacts. Any other string, even an empty one, goes
	 * through searchActiveContacts.
	 */
	public Cursor queryCursor(String s) {
		return (s != null ? getMainActivity().db.searchActiveContacts(s) : getMainActivity().db.queryActiveContacts());
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// menuInfo.id is the row id of the pressed list item, and it is sent as the contact id.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (item.getItemId() == R.id.delete) {
			getMainActivity().showProgress("Deleting contact...");
			HashMap<String, Object> args = new HashMap<>();
			args.put("contact_id", menuInfo.id);
			new JsonRpcTask(args, new DeleteContactHandler(this, menuInfo)).execute("remove_contact");
		} else if (item.getItemId() == R.id.star ||
				item.getItemId() == R.id.remove_star ||
				item.getItemId() == R.id.block ||
				item.getItemId() == R.id.un_block) {
			getMainActivity().showProgress("Loading...");
			HashMap<String, Object> args = new HashMap<>();
			args.put("contact_id", menuInfo.id);

			// Status codes sent: block gives 0, remove_star and un_block give 1, and star gives 2.
			// For example, un-blocking a contact sends status 1.
			if (item.getItemId() == R.id.remove_star ||
					item.getItemId() == R.id.un_block) {
				args.put("status", 1);
			} else if (item.getItemId() == R.id.block) {
				args.put("status", 0);
			} else {
				args.put("status", 2);
			}

			new JsonRpcTask(args, new SetStatusHandler(this))
					.execute("set_status");
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMainActivity().getMenuInflater();
		inflater.inflate(R.menu.context_contacts, menu);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.menu_contacts, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
		listView = (ListView) rootView.findViewById(R.id.listView);

		// When the view is recreated on the same fragment instance, the old adapter's cursor is
		// released before a new adapter replaces it.
		if (adapter != null) adapter.changeCursor(null);
		adapter = new ContactCursorAdapter(getMainActivity(), queryCursor(null), false);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Contacts are fetched from the server only when isFirstRun reports a first run for the
		// key first_contacts and the local list is empty.
		if (AppUtils.isFirstRun(getMainActivity(), "first_contacts")) {
			if (adapter.getCount() == 0)
				loadContacts(null);
		}

		Bundle args = getArguments();
		if (args != null) {
			// Shared text is checked first, so it wins if both keys were present.
			if (args.containsKey("shareText")) {
				pendingText = args.getString("shareText");
			} else if (args.containsKey("shareImage")) {
				pendingImage = args.getParcelable("shareImage");
			}
		}

		setHasOptionsMenu(true);
		registerForContextMenu(listView);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		ContactViewHolder viewHolder = (ContactViewHolder) view.getTag();
		FriendRequest contact = (FriendRequest) viewHolder.label.getTag();

		// A pending share goes to the tapped contact. Without one, the tap opens the app picker
		// for that contact's user.
		if (pendingText != null) {
			getMainActivity().shareText(contact, pendingText);
		} else if (pendingImage != null) {
			getMainActivity().shareImage(contact, pendingImage);
		} else {
			getMainActivity().showFragment(CallToFragment.newInstanceForContact(contact.user));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {
			// The local table is emptied before the full reload, so contacts no longer returned by
			// the server do not stay listed.
			getMainActivity().db.clearContacts();
			loadContacts(null);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so the receiver gets broadcasts only while the
		// fragment is resumed.
		getMainActivity().unregisterReceiver(contactsReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		getMainActivity().registerReceiver(contactsReceiver, new IntentFilter("com.ixberen.caller.CONTACTS_REFRESH"));
	}


}
