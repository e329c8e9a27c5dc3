/*
 * Shows three StatisticsFragment pages, for hour, date and month, in a ViewPager linked to a tab
 * strip. onViewCreated wires the pager, adapter and tabs, then passes the root view to
 * ViewHelper.bindView. refreshStatistics later passes the same root to ViewHelper.refreshViews,
 * and the hosting fragment calls it from onDestroy.
 */
package me.galnetra.android.powerstatus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import me.galnetra.android.powerstatus.pro.R;

public class StatisticsPagerView extends BaseFragmentView{
    TabLayout tabLayout;
    private ViewPager viewPager;

    public StatisticsPagerView(BaseFragment p, LayoutInflater inflater, @Nullable ViewGroup container) {
        super(p, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // With three pages and a limit of 2, every page stays attached once created, whichever tab
        // is selected.
        viewPager.setOffscreenPageLimit(2);
        // The page fragments are managed by the host fragment's fragment manager.
        viewPager.setAdapter(new StatisticsPagerAdapter(getFragment().getFragmentManager()));
        // Must follow setAdapter so that the tabs take their titles from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        ViewHelper.bindView(view);
    }

    public void refreshStatistics() {
        // The root is cast to ViewGroup so that ViewHelper can walk the same tree that bindView
        // received.
        ViewGroup rootView = (ViewGroup) getRootView();
        ViewHelper.refreshViews(rootView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_pager_statistics;
    }

    /**
     * As a FragmentPagerAdapter, it keeps page fragments once they are made. getItem runs only
     * when the manager has no fragment for that position yet.
     */
    private class StatisticsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public StatisticsPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 2 map to StatisticsFragment types 0 to 2, in the same order as the
            // titles in getPageTitle. Any other position gives null.
            switch (position) {
                case 0:
                    return StatisticsFragment.newInstance(0);
                case 1:
                    return StatisticsFragment.newInstance(1);
                case 2:
                    return StatisticsFragment.newInstance(2);
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString2(R.string.pager_title_hour);
                case 1:
                    return getString2(R.string.pager_title_date);
                case 2:
                    return getString2(R.string.pager_title_month);
            }
            return null;
        }

        @Override
        public int getCount() {
            // Must match the positions handled in getItem and getPageTitle.
            return 3;
        }
    }
}
