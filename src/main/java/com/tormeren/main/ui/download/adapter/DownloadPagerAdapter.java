package com.tormeren.main.ui.download.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tormeren.main.R;
import com.tormeren.main.ui.download.DownloadedFragment;
import com.tormeren.main.ui.download.DownloadingFragment;
import com.tormeren.main.ui.download.UpdateFragment;

/**
 * The download manager's tabs: downloading, downloaded and updates.
 */
public class DownloadPagerAdapter extends FragmentPagerAdapter {

    private final Context context;

    public DownloadPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 are fixed. Any other position gives the updates tab, and the order
        // must match the titles below.
        if (position == 0) {
            return DownloadingFragment.newInstance();
        } else if (position == 1) {
            return DownloadedFragment.newInstance();
        }
        return UpdateFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexed by position, so anything outside 0..2 throws ArrayIndexOutOfBoundsException. A
        // getCount of 3 keeps it in range.
        int[] titles = {R.string.downloading, R.string.downloaded, R.string.update};
        return context.getString(titles[position]);
    }
}
