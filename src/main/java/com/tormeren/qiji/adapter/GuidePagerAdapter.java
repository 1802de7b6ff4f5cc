/*
 * Feeds the guide pager one GuideDetailFragment per bundled guide image and tells each page
 * whether it is the last one.
 */
package com.tormeren.qiji.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tormeren.qiji.R;
import com.tormeren.qiji.fragment.GuideDetailFragment;

import java.util.Arrays;
import java.util.List;

public class GuidePagerAdapter extends FragmentPagerAdapter {
    /**
     * List order is page order, and getCount follows the list's size.
     */
    List<Integer> guideImages = Arrays.asList(R.drawable.app_ic_guide_1, R.drawable.app_ic_guide_2, R.drawable.app_ic_guide_3);

    public GuidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // With three images, position 2 is the only page created with last set to true.
        return GuideDetailFragment.newInstance(guideImages.get(position), position == guideImages.size() - 1);
    }

    @Override
    public int getCount() {
        return guideImages.size();
    }
}
