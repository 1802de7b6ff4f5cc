/*
 * Hosts the first-run guide: a ViewPager filled by GuidePagerAdapter and a dot indicator kept in
 * step with it. The adapter must exist before initIndicator, which sizes the dots from its page
 * count. ViewPagerHelper.bind then mirrors page scrolls onto the indicator, while dot clicks move
 * the pager.
 */
package com.tormeren.qiji.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.qiji.R;
import com.tormeren.qiji.adapter.GuidePagerAdapter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class GuideFragment extends BaseToolbarFragment {
    private ViewPager pager;
    private MagicIndicator indicator;
    private GuidePagerAdapter adapter;
    private OnGuideListener listener;

    /**
     * Declares no methods, but onAttach still requires the host to implement it.
     */
    public interface OnGuideListener {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_layout_fragment_guide;
    }

    public static GuideFragment newInstance() {
        GuideFragment fragment = new GuideFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement OnGuideListener.
        listener = (OnGuideListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pager = (ViewPager) findView(R.id.vp_guide);
        indicator = (MagicIndicator) findView(R.id.magic_indicator);

        // Uses the child fragment manager, so the page fragments belong to this fragment rather
        // than to the activity.
        adapter = new GuidePagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);

        initIndicator();
    }

    private void initIndicator() {
        DotNavigator navigator = new DotNavigator(activity);
        navigator.setSelectedCircleColor(Color.parseColor("#FF0074FF"));
        navigator.setNormalCircleColor(Color.parseColor("#FF868788"));
        // Dot spacing is 12 units scaled to the screen width by AutoLayout.
        navigator.setCircleSpacing(com.zhy.autolayout.utils.AutoUtils.getPercentWidthSize(12));
        navigator.setCircleCount(adapter.getCount());
        navigator.setCircleClickListener(this::goToPage);

        indicator.setNavigator(navigator);

        ViewPagerHelper.bind(indicator, pager);
    }

    private void goToPage(int position) {
        // Passing true animates the scroll to the tapped dot's page.
        pager.setCurrentItem(position, true);
    }
}
