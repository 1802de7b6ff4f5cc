package com.tormeren.main.ui.image_preview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.tormeren.data.bean.PreviewBean;

import java.util.ArrayList;

/**
 * 图片预览的viewPaper adapter
 */
public class PreviewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The list is replaced wholesale by setItems, and the adapter holds the caller's list itself.
     */
    private ArrayList<PreviewBean> items;

    public PreviewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        items = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int i) {
        // Each page is built on demand from its position. Video items get the whole bean, while
        // images pass on only the url.
        return items.get(i).video ? VideoFragment.newInstance(items.get(i)) :
                ImageViewFragment.newInstance(items.get(i).url);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * notifyDataSetChanged makes the ViewPager ask getCount and getItem again for the new list.
     */
    public void setItems(ArrayList<PreviewBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
