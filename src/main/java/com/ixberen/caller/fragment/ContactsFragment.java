/*
 * Lists starred contacts from the activity's database through BaseListFragment's queryCursor hook,
 * showing either all of them or only those matching a search string. A long press shows the star
 * context menu instead of whatever menu the base class built.
 */
package com.ixberen.caller.fragment;

import android.database.Cursor;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.ixberen.caller.R;

public class ContactsFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

    public static ContactsFragment newInstance() {
        return new ContactsFragment();
    }

    @Override
    public Cursor queryCursor(String search) {
        Cursor cursor = null;
        // A null search means no filter; any non-null string, even an empty one, goes to the
        // search query.
        if (search != null){
            cursor = getMainActivity().db.searchStarredContacts(search);
        }else{
            cursor = getMainActivity().db.queryStarredContacts();
        }

        return cursor;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Clearing first drops entries the superclass added, so only context_star items appear.
        menu.clear();
        getMainActivity().getMenuInflater().inflate(R.menu.context_star, menu);
    }
}
