/*
 * Supplies prebuilt device views to a ViewPager, using each view itself as the page key.
 * instantiateItem attaches the view at that position and wires its click to the optional
 * OnItemClickListener, and destroyItem detaches the same view again.
 */
package com.tormeren.device_manager.ui.device_connect.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class DeviceViewPagerAdapter extends PagerAdapter {
    private Context context;
    private List<View> items;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public DeviceViewPagerAdapter(Context context, List<View> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check works because instantiateItem returns the very view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // getCount equals items.size(), so position is always below it and the modulo leaves it
        // unchanged, e.g. 3 % 5 = 3.
        final View view = items.get(position % items.size());
        com.zhy.autolayout.utils.AutoUtils.auto(view);
        // The click handler captures this page's position and is replaced each time the page is
        // instantiated.
        view.setOnClickListener(v -> dispatchItemClick(position, v));
        container.addView(view);
        return view;
    }

    private void dispatchItemClick(int position, View v) {
        // Clicks that arrive before setOnItemClickListener is called are dropped.
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(items.get(position));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
