/*
 * Supplies the fragments for the history tabs. Position 0 gets a new CurrentWeekOrdersFragment and
 * position 1 gets a new PastWeekOrdersFragment. The page count is the NumOfTabs given to the
 * constructor.
 */
package com.tellalin.fe.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.tellalin.fe.fragments.CurrentWeekOrdersFragment;
import com.tellalin.fe.fragments.PastWeekOrdersFragment;

public class HistoryPagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public HistoryPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                CurrentWeekOrdersFragment currentWeekOrdersFragment = new CurrentWeekOrdersFragment();
                return currentWeekOrdersFragment;
            case 1:
                PastWeekOrdersFragment pastWeekOrdersFragment = new PastWeekOrdersFragment();
                return pastWeekOrdersFragment;
            // Fragments exist only for positions 0 and 1, so every page gets one only when
            // NumOfTabs is 1 or 2.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
