/*
 * Shows a swipeable carousel of device types, one page per icon in DeviceResources, and hands the
 * user's choice to the host activity. setupViewPager builds the pages and wires the adapter, the
 * transformer and the buttons. onPageSelected keeps currentPage and the arrow visibility in step
 * with the pager. Tapping a page or the next-step text calls onStepNext with currentPage and step
 * 0, while the skip text calls onFinishGuide. The host activity must implement
 * ConnectStepListener, because onAttach casts the context to it.
 */
package com.tormeren.device_manager.ui.device_connect;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.device_manager.DeviceResources;
import com.tormeren.device_manager.R;
import com.tormeren.device_manager.ui.device_connect.adapter.DeviceViewPagerAdapter;
import com.tormeren.device_manager.ui.device_connect.adapter.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

public class DeviceConnectTypeFragment extends BaseToolbarFragment {

    private ViewPager viewPager;
    private ImageView previousButton;
    private ImageView nextButton;
    private TextView nextStepView;
    private TextView skipView;

    /**
     * Only onPageSelected changes this, so it holds the page the pager last settled on, starting
     * at the first page.
     */
    private int currentPage = 0;
    private DeviceViewPagerAdapter adapter;
    private ConnectStepListener listener;

    public interface ConnectStepListener {
        void onStepNext(int type, int step);
        void onFinishGuide();
    }

    public static DeviceConnectTypeFragment newInstance() {
        return new DeviceConnectTypeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement ConnectStepListener;
        // every click path below relies on this listener.
        listener = (ConnectStepListener) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_device_connection_type;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);

        viewPager = (ViewPager) findView(R.id.vp_device);
        previousButton = (ImageView) findView(R.id.iv_pre);
        nextButton = (ImageView) findView(R.id.iv_next);
        nextStepView = (TextView) findView(R.id.tv_next_step);
        skipView = (TextView) findView(R.id.tv_jump);

        setupViewPager();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        // Returns true for every item, so the fragment consumes all menu selections, not only
        // home.
        return true;
    }

    private void setupViewPager() {
        titleView.setText(R.string.connect_guide);
        List<View> deviceViews = new ArrayList<>();

        // Names are read at the same index as icons, so DEVICE_NAMES must have at least as many
        // entries as DEVICE_ICONS.
        for (int i = 0; i < DeviceResources.DEVICE_ICONS.length; i++) {
            // Inflated with no parent; the pager adapter attaches each view to its container when
            // the page is instantiated.
            View view = LayoutInflater.from(activity).inflate(R.layout.device_layout_view_device_dis, null);
            ImageView iconView = (ImageView) view.findViewById(R.id.iv_device_icon);
            TextView nameView = (TextView) view.findViewById(R.id.tv_device_name);
            iconView.setImageResource(DeviceResources.DEVICE_ICONS[i]);
            nameView.setText(DeviceResources.DEVICE_NAMES[i]);
            deviceViews.add(view);
        }

        adapter = new DeviceViewPagerAdapter(getContext(), deviceViews);
        viewPager.setPageTransformer(false, new ScaleTransformer());
        // A negative margin pulls neighbouring pages in beside the current one, where
        // ScaleTransformer shows them shrunk and faded.
        viewPager.setPageMargin(-com.zhy.autolayout.utils.AutoUtils.getPercentWidthSize(300));
        // Keeps up to four pages on each side attached, so pages near the current one are not
        // removed and re-added while swiping.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
        // The clicked position is not passed on; proceedToStep reports currentPage instead.
        adapter.setOnItemClickListener(position -> onItemClicked(position));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateNavButtons(position);
            }

            @Override
            public void onPageScrolled(int position, float fraction, int pixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        nextButton.setOnClickListener(v -> onNextClick(v));
        previousButton.setOnClickListener(v -> onPreviousClick(v));
        nextStepView.setOnClickListener(v -> onNextStepClick(v));
        skipView.setOnClickListener(v -> onSkipClick(v));
    }

    private void onItemClicked(int position) {
        proceedToStep();
    }

    private void onNextClick(View view) {
        // ViewPager clamps the index to the page range, so next on the last page and previous on
        // the first leave the pager where it is.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }

    private void onPreviousClick(View view) {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    }

    private void onNextStepClick(View view) {
        proceedToStep();
    }

    private void onSkipClick(View view) {
        listener.onFinishGuide();
    }

    private void proceedToStep() {
        // The step is always 0 here, whichever page is chosen.
        listener.onStepNext(currentPage, 0);
    }

    private void updateNavButtons(int position) {
        // With a single page both arrows end up hidden, since position 0 is then also count - 1.
        if (position == 0) {
            previousButton.setVisibility(View.GONE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }

        if (position == adapter.getCount() - 1) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
    }
}
