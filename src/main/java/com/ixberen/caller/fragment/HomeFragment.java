package com.ixberen.caller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.by;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixberen.caller.R;
import com.ixberen.caller.adapter.MainPagerAdapter;
import com.ixberen.caller.service.CallerService;
import com.ixberen.caller.util.AppUtils;

/**
 * Hosts the main pages in a ViewPager with matching action bar tabs. It is the listener for both
 * the pager and the tabs it creates.
 */
public class HomeFragment extends BaseFragment
        implements by, android.support.v7.a.f {

    private ViewPager pager;
    private MainPagerAdapter adapter;
    private android.support.v7.a.a_2 actionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pager, container, false);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        // The child fragment manager makes the pages belong to this fragment and go away with it.
        adapter = new MainPagerAdapter(getMainActivity(), getChildFragmentManager());
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        actionBar = getMainActivity().a();
        actionBar.b(R.string.app_name);
        actionBar.b(false);
        actionBar.a(false);
        // tab navigation mode
        actionBar.c(2);
        actionBar.c();
        // One tab is added per pager page, with the adapter's icon for that index, so tab and page
        // indexes line up.
        for (int i = 0; i < adapter.getCount(); i++) {
            actionBar.a(actionBar.b()
                    .a(adapter.getIconRes(i))
                    .a(this));
        }

        // The GCM registration request is sent only on the first run.
        if (AppUtils.isFirstRun(getMainActivity(), "first")) {
            Intent intent = new Intent(getMainActivity(), CallerService.class);
            intent.putExtra("registerGCM", true);
            getMainActivity().startService(intent);
        }

        return rootView;
    }

    @Override
    public void a(int page) {
        actionBar.a(page);
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
    }


    @Override
    public void b(int state) {
    }

    @Override
    public void a(android.support.v7.a.e tab, android.support.v4.app.FragmentTransaction fragmentTransaction) {
        pager.setCurrentItem(tab.a());
    }

    @Override
    public void b(android.support.v7.a.e tab, android.support.v4.app.FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void c(android.support.v7.a.e tab, android.support.v4.app.FragmentTransaction fragmentTransaction) {
    }
}
