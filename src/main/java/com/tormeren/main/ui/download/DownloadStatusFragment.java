/*
 * Builds the download manager page, which has a tab strip over a ViewPager of download lists and a
 * storage bar for used and free space on external storage. onViewCreated looks up the views, and
 * initTabsAndStorage then starts a background read of disk space whose result is drawn on the main
 * thread. It also wires the tab navigator to the pager adapter, so the tab count, titles and
 * selection all come from that one adapter. The options menu adds an entry that opens the settings
 * screen, and the home button closes the page.
 */
package com.tormeren.main.ui.download;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.util.RxUtils;
import com.tormeren.base.util.SizeConvertUtils;
import com.tormeren.data.bean.DeviceSpaceBean;
import com.tormeren.main.R;
import com.tormeren.main.ui.download.adapter.DownloadPagerAdapter;
import com.tormeren.net.SimpleObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class DownloadStatusFragment extends BaseToolbarFragment {

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private DownloadPagerAdapter pagerAdapter;
    private StatusListener listener;
    private ProgressBar storageProgress;
    private TextView usedSpaceText;
    private TextView freeSpaceText;

    public static DownloadStatusFragment newInstance() {
        return new DownloadStatusFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement StatusListener fails here with a ClassCastException as
        // soon as the fragment is attached.
        listener = (StatusListener) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_fragment_download;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        magicIndicator = findView(R.id.magic_indicator);
        viewPager = findView(R.id.vp_download);
        storageProgress = findView(R.id.pb_storage);
        usedSpaceText = findView(R.id.tv_storage_used);
        freeSpaceText = findView(R.id.tv_storage_free);

        initTabsAndStorage();
    }

    private void initTabsAndStorage() {
        titleView.setText(R.string.download_manager);

        // check device space asynchronously
        Observable.create((ObservableOnSubscribe<Object>) emitter -> fillDeviceSpace(emitter))
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object value) {
                        showDeviceSpace((DeviceSpaceBean) value);
                    }

                    // Receives the DeviceSpaceBean emitted by fillDeviceSpace on the main thread
                    // after the lifecycle binding, and fills the bar and both labels from it.
                    public void showDeviceSpace(DeviceSpaceBean value) {
                        super.onNext(value);
                        // The float cast comes before the division so the ratio is not cut to zero
                        // by integer division. For example, total 64 GB and usable 16 GB give
                        // 48/64 = 0.75, times 100, so progress is 75.
                        storageProgress.setProgress((int) ((float) (value.total - value.usable) / value.total * 100));
                        // Used space is total minus usable; the free label shows the usable figure
                        // as reported. Each is passed through humanReadableBytes into its string
                        // template.
                        usedSpaceText.setText(String.format(getString(R.string.already_use), SizeConvertUtils.humanReadableBytes(value.total - value.usable, true)));
                        freeSpaceText.setText(String.format(getString(R.string.left), SizeConvertUtils.humanReadableBytes(value.usable, true)));
                    }
                });

        // Keeps pages within three positions of the current one alive instead of destroying them
        // when the user swipes away.
        viewPager.setOffscreenPageLimit(3);
        // The child fragment manager makes the list pages belong to this fragment rather than to
        // the activity.
        pagerAdapter = new DownloadPagerAdapter(getActivityContext(), getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        CommonNavigator commonNavigator = new CommonNavigator(getActivityContext());
        // Adjust mode spreads the tab titles across the width of the strip.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return pagerAdapter.getCount();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, final int index) {
                net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView pagerTitleView = new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView(getActivityContext()) {
                    @Override
                    public void onSelected(int leavePercent, int leaveTotalSpace) {
                        super.onSelected(leavePercent, leaveTotalSpace);
                        // The selected title turns bold and a deselected one returns to normal
                        // weight, on top of the colour switch set below.
                        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }

                    @Override
                    public void onDeselected(int enterPercent, int enterTotalSpace) {
                        super.onDeselected(enterPercent, enterTotalSpace);
                        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                };
                pagerTitleView.setSelectedColor(getResources().getColor(R.color.colorPrimary));
                pagerTitleView.setNormalColor(getResources().getColor(R.color.colorTextPrimary));
                // The size is 28 units of AutoUtils' screen-width scale, converted from pixels to
                // sp so the tab text follows the same scaling as the auto-sized layout.
                pagerTitleView.setTextSize(SizeUtils.px2sp(com.zhy.autolayout.utils.AutoUtils.getPercentWidth1px() * 28));
                pagerTitleView.setText(pagerAdapter.getPageTitle(index));
                // Tapping a title moves the pager to that index, and the binding at the end
                // carries the change back to the indicator.
                pagerTitleView.setOnClickListener(v -> selectPage(index, v));
                return pagerTitleView;
            }

            private void selectPage(int index, View v) {
                viewPager.setCurrentItem(index);
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator indicator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator(context);
                indicator.setMode(0);
                indicator.setColors(getResources().getColor(R.color.colorPrimary));
                indicator.setLineHeight(com.zhy.autolayout.utils.AutoUtils.getPercentWidthSize(4));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        // Forwards the pager's scroll and page-selection events to the indicator, so swiping pages
        // also moves the tab highlight and underline.
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Runs on the io scheduler applied above. It reads the usable and total bytes of the external
     * storage directory and emits them as one DeviceSpaceBean.
     */
    private static void fillDeviceSpace(ObservableEmitter<Object> emitter) {
        long availableSpace = Environment.getExternalStorageDirectory().getUsableSpace();
        long totalSpace = Environment.getExternalStorageDirectory().getTotalSpace();
        DeviceSpaceBean space = new DeviceSpaceBean();
        space.usable = availableSpace;
        space.total = totalSpace;
        emitter.onNext(space);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_download_status_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            activityBackPressed();
        }

        if (itemId == R.id.menu_download_manager) {
            // Opens the settings screen from the hosting activity.
            DownloadSettingActivity.start(activity);
        }

        return true;
    }

    /**
     * The host activity must implement this type for onAttach to succeed, but it declares no
     * methods.
     */
    interface StatusListener {

    }
}
