package com.tormeren.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tormeren.main.ui.main.DeviceManagerFragment;
import com.tormeren.main.ui.main.GameCategoryFragment;
import com.tormeren.main.ui.main.MainAccountFragment;
import com.tormeren.main.ui.main.RecommendFragment;
import com.tormeren.main.ui.main.RecommendGameFragment;

/**
 * The main screen's five pages, in the order of MainFragment's titles: recommend, games by
 * category, strategy, account and the device manager.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions must follow MainFragment's title order. Every position past 3 falls to the
        // device manager, which getCount ends on.
        switch (position) {
            case 0:
                return RecommendFragment.newInstance();
            case 1:
                return GameCategoryFragment.newInstance(null);
            case 2:
                return RecommendGameFragment.newInstance();
            case 3:
                return MainAccountFragment.newInstance();
            default:
                return DeviceManagerFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        // Keep this in step with the cases above and with MainFragment's titles.
        return 5;
    }
}
