/*
 * Base for list fragments that have a search box and the shared options menu actions. Typed or
 * submitted queries are passed to reloadCursor, which does nothing here and is overridden by
 * subclasses. Menu items open settings, blocked contacts, or an add-contact dialog whose Add
 * button is handled by AddContactListener.
 */
package com.ixberen.caller.fragment;

import android.app.AlertDialog;
import android.os.Build;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import com.ixberen.caller.R;

public abstract class SearchFragment extends BaseFragment
        implements SearchView.OnQueryTextListener {
    private SearchView searchView = null;

    /**
     * Empty by default, so a subclass without a list ignores queries.
     */
    public void reloadCursor(String query) {
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        reloadCursor(query);
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        reloadCursor(newText);
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // check if has a SearchView
        MenuItem item = menu.findItem(R.id.action_search);
        // On Honeycomb and later the action view is read directly, and on older versions through
        // MenuItemCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            searchView = (SearchView) item.getActionView();
        } else {
            searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(item);
        }
        // searchView stays null when the item has no action view, and then the listener setup is
        // skipped.
        if (searchView != null) {
            searchView.setQueryHint("Search");
            searchView.setIconifiedByDefault(false);
            searchView.setOnQueryTextListener(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            getMainActivity().showFragment(new ProfileFragment());
        } else if (item.getItemId() == R.id.action_blocked_contacts) {
            getMainActivity().showFragment(new BlockedContactsFragment());
        } else if (item.getItemId() == R.id.action_add_contact) {
            final EditText input = new EditText(getMainActivity());
            input.setHint("Enter contact");
            AlertDialog.Builder dialog = new AlertDialog.Builder(getMainActivity())
                    .setView(input)
                    .setTitle("Add Contact")
                    .setPositiveButton("Add", new AddContactListener(this, input))
                    .setNegativeButton("Cancel", null);
            dialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // An open search is collapsed and cleared on pause. setQuery with submit set to true
        // triggers the query callbacks, so reloadCursor runs with an empty string.
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.setQuery("", true);
        }
    }
}
