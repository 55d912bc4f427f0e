/*
 * Screen that lists the reachable contacts (email or phone) tied to the account and lets the user
 * add or remove them. loadAccounts fetches the list when the view is created, again after a
 * removal, and again after a phone confirmation; LoadAccountsHandler fills adapter and listView.
 * Adding goes through a dialog and AddAccountClickListener, while removal sends the selected ids
 * to "del_account" with RemoveAccountHandler.
 */
package com.ixberen.caller.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixberen.caller.R;
import com.ixberen.caller.adapter.ContactSelectAdapter;
import com.ixberen.caller.api.JsonRpcTask;

import java.util.HashMap;

public class ManageAccountsFragment extends BaseFragment {
    /**
     * Null until the first "list_account" reply arrives; it is set only by LoadAccountsHandler.
     */
    ContactSelectAdapter adapter;
    /**
     * Set in onCreateView and read by LoadAccountsHandler, so the view must exist before any list
     * reply is handled.
     */
    ListView listView;

    @Override
    public String getTitle() {
        return "Manage Accounts";
    }

    public static ManageAccountsFragment newInstance() {
        return new ManageAccountsFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items placed by the host activity so only this fragment's account actions show.
        menu.clear();
        inflater.inflate(R.menu.menu_accounts, menu);
    }

    /**
     * Also called by RemoveAccountHandler and VerifyCodeHandler to refresh the list after a
     * change.
     */
    final void loadAccounts() {
        new JsonRpcTask(new LoadAccountsHandler(this)).execute("list_account");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_account) {
            final EditText input = new EditText(getMainActivity());
            input.setHint("Enter Reachable Contact");
            new AlertDialog.Builder(getMainActivity())
                    .setTitle("Enter Contact")
                    .setMessage("Email or Phone with SMS")
                    .setView(input)
                    .setPositiveButton("Add", new AddAccountClickListener(this, input))
                    .setNegativeButton("Cancel", null)
                    .show();
        }else if (item.getItemId() == R.id.action_del_account && adapter != null) {
            // At least one contact must remain. With 3 contacts, selecting all 3 is refused with a
            // toast, while selecting 2 goes ahead and selecting none does nothing. An empty list
            // also hits this toast, because 0 equals 0.
            if (adapter.getSelected().size() == adapter.getCount()) {
                Toast.makeText(getMainActivity(), "You need 1 reachable contact", Toast.LENGTH_SHORT).show();
            }else if (adapter.getSelected().size() > 0) {
                getMainActivity().showProgress("Deleting account...");
                HashMap params = new HashMap();
                // The whole selection list is sent as the single "identities" value.
                params.put("identities", adapter.getSelected());
                new JsonRpcTask(params, new RemoveAccountHandler(this)).execute("del_account");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        // Only starts the request; the reply is handled later, after this method has returned the
        // view.
        loadAccounts();
        setHasOptionsMenu(true);
        return view;
    }
}
