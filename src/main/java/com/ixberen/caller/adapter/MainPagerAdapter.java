/*
 * Supplies the three main pages: position 0 is CallToFragment, 1 is ContactsFragment and 2 is
 * BaseListFragment, each with a matching icon and title. FragmentPagerAdapter calls getItem only
 * for pages it has no fragment for, so getItem, getIconRes and getPageTitle must keep the same
 * position order and cover every position below getCount.
 */
package com.ixberen.caller.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixberen.caller.R;
import com.ixberen.caller.fragment.BaseListFragment;
import com.ixberen.caller.fragment.CallToFragment;
import com.ixberen.caller.fragment.ContactsFragment;

public class MainPagerAdapter extends FragmentPagerAdapter{
    private Context context;

    public MainPagerAdapter(Context context, FragmentManager fm){
        super(fm);
        this.context = context;
    }

    /**
     * Positions outside 0–2 get the blank drawable instead of failing.
     */
    public int getIconRes(int pos){
        int res;
        switch(pos){
            case 0:
                res = R.drawable.ic_action_call;
                break;
            case 1:
                res = R.drawable.ic_action_star;
                break;
            case 2:
                res = R.drawable.ic_action_contacts;
                break;
            default:
                res = R.drawable.blank;
        }
        return res;
    }

    @Override
    public int getCount() {
        // Must match the positions that getItem and getPageTitle handle. A larger count would make
        // getItem return null.
        return 3;
    }

    @Override
    public Fragment getItem(int i) {
        // Any position other than 0–2 leaves this null. getCount keeps the pager from asking for
        // those positions.
        Fragment fragment = null;
        switch (i) {
            case 0:
                fragment = CallToFragment.newInstance();
                break;
            case 1:
                fragment = ContactsFragment.newInstance();
                break;
            case 2:
                fragment = BaseListFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // Titles are fixed English strings. Any position outside 0–2 returns null.
        String title = null;
        switch (i) {
            case 0:
                title = "Call Contact";
                break;
            case 1:
                title = "Starred";
                break;
            case 2:
                title = "Contacts";
                break;
        }
        return title;
    }
}
