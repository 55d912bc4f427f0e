/*
 * A BaseListFragment that lists whatever searchInactiveContacts returns for the search text and
 * replaces the context menu with its own.
 */
package com.ixberen.caller.fragment;

import android.database.Cursor;
import android.view.ContextMenu;
import android.view.View;

import com.ixberen.caller.R;

/**
 * The blocked contacts (status 0), each of which can be unblocked.
 */
public class BlockedContactsFragment extends BaseListFragment {

    @Override
    public String getTitle() {
        return "Blocked Contacts";
    }

    @Override
    public Cursor queryCursor(String search) {
        return getMainActivity().db.searchInactiveContacts(search);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Removes what the base class added, so only the context_blocked entries are offered.
        menu.clear();
        getMainActivity().getMenuInflater().inflate(R.menu.context_blocked, menu);
    }
}
