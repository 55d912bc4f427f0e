/*
 * Hosts a ViewPager of pages from MainPagerAdapter and mirrors it with action bar tabs, one per
 * page, each showing that page's icon. Swiping selects the matching tab through onPageSelected,
 * and selecting a tab moves the pager through onTabSelected, so both stay on the same index. On a
 * first run it also starts CallerService with the registerGCM flag.
 */
package com.ixberen.caller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixberen.caller.R;
import com.ixberen.caller.adapter.MainPagerAdapter;
import com.ixberen.caller.service.CallerService;
import com.ixberen.caller.util.AppUtils;

public class HomeFragment extends BaseFragment
        implements ViewPager.OnPageChangeListener, android.support.v7.app.ActionBar.TabListener {

    private ViewPager pager;
    private MainPagerAdapter adapter;
    private android.support.v7.app.ActionBar actionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pager, container, false);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        // The child fragment manager ties the pages to this fragment's lifecycle.
        adapter = new MainPagerAdapter(getMainActivity(), getChildFragmentManager());
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        actionBar = getMainActivity().getSupportActionBar();
        actionBar.setTitle(R.string.app_name);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        // Tab navigation mode is needed for the tabs to show. ProfileFragment resets it to
        // standard and removes the tabs, so they are rebuilt here each time the view is created.
        actionBar.setNavigationMode(android.support.v7.app.ActionBar.NAVIGATION_MODE_TABS);
        // Existing tabs are removed first so recreating the view does not add a second set.
        actionBar.removeAllTabs();
        for (int i = 0; i < adapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab()
                    .setIcon(adapter.getIconRes(i))
                    .setTabListener(this));
        }

        // The service is started only when isFirstRun reports a first run for the key first.
        if (AppUtils.isFirstRun(getMainActivity(), "first")) {
            Intent intent = new Intent(getMainActivity(), CallerService.class);
            intent.putExtra("registerGCM", true);
            getMainActivity().startService(intent);
        }

        return rootView;
    }

    @Override
    public void onPageSelected(int page) {
        // Page index and tab index match because tabs are added in adapter order from 0.
        actionBar.setSelectedNavigationItem(page);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTabSelected(android.support.v7.app.ActionBar.Tab tab, android.support.v4.app.FragmentTransaction fragmentTransaction) {
        // Moving the pager fires onPageSelected, which selects this same tab again.
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(android.support.v7.app.ActionBar.Tab tab, android.support.v4.app.FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(android.support.v7.app.ActionBar.Tab tab, android.support.v4.app.FragmentTransaction fragmentTransaction) {
    }
}
