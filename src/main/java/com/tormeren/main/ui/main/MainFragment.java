/*
 * Hosts the main screen: a pager of pages selected by four radio buttons, plus a device-manager
 * entry, with a toolbar whose title and menu items follow the current page. currentPage is the
 * shared state. setCurrentPage stores it, sets the title and invalidates the options menu so that
 * onCreateOptionsMenu rebuilds item visibility from it. Page changes reach the pager from the
 * radio group, the device-manager view, swipes and a sticky XiaoYouActiveEvent. Every swipe or
 * programmatic change then flows back through onPageSelected into setCurrentPage. initViewPager
 * also registers for events and reports stored app-start data once per view creation.
 */
package com.tormeren.main.ui.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.base.util.RxUtils;
import com.tormeren.data.event.XiaoYouActiveEvent;
import com.tormeren.main.GameApi;
import com.tormeren.main.R;
import com.tormeren.main.adapter.MainPagerAdapter;
import com.tormeren.main.ui.download.DownloadStatusActivity;
import com.tormeren.main.ui.game_setting.GameSettingActivity;
import com.tormeren.main.ui.search.SearchActivity;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class MainFragment extends BaseToolbarFragment {


    /**
     * Takes no arguments. All state is built from the layout in onViewCreated.
     */
    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        return fragment;
    }

    private ViewPager viewPager;
    private RadioGroup indicatorGroup;
    private RadioButton page1Button;
    private RadioButton page2Button;
    private RadioButton page3Button;
    private RadioButton page4Button;
    private TextView deviceManagerText;

    private MenuItem searchItem;
    private MenuItem downloadItem;
    private MenuItem settingItem;
    private MenuItem questionItem;

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_fragment_main;
    }

    private MainPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the options menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        viewPager = (ViewPager) findView(R.id.vp_main);
        indicatorGroup = (RadioGroup) findView(R.id.rg_indicator);
        page1Button = (RadioButton) findView(R.id.rb_page_1);
        page2Button = (RadioButton) findView(R.id.rb_page_2);
        page3Button = (RadioButton) findView(R.id.rb_page_3);
        page4Button = (RadioButton) findView(R.id.rb_page_4);
        deviceManagerText = (TextView) findView(R.id.tv_device_manager);
        View deviceManagerView = findView(R.id.ll_device_manager);
        deviceManagerView.setOnClickListener(this::selectDeviceManager);

        // The action bar title is hidden because titleView carries the page title that
        // setCurrentPage sets.
        setupToolbar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Runs last because it uses viewPager, indicatorGroup, deviceManagerText and titleView,
        // which are all looked up above.
        initViewPager();
    }

    /**
     * Clearing the group first means no radio button stays checked while page 4 is shown. The
     * clear fires onIndicatorChecked with no matching id, which unselects this text, so it is
     * selected after the clear.
     */
    private void selectDeviceManager(View view) {
        indicatorGroup.clearCheck();
        deviceManagerText.setSelected(true);
        viewPager.setCurrentItem(4, false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_main_menu, menu);
        // The item fields are reassigned on every menu rebuild, so they always refer to the
        // current menu.
        searchItem = menu.findItem(R.id.menu_search);
        downloadItem = menu.findItem(R.id.menu_download);
        settingItem = menu.findItem(R.id.menu_setting);
        questionItem = menu.findItem(R.id.menu_question);
        // Visibility depends on currentPage, so setCurrentPage must invalidate the options menu
        // for this to run again after a page change. Only page 1 shows search and download, and
        // only page 4 shows setting and help.
        switch (currentPage) {
            case 0:
                searchItem.setVisible(false);
                downloadItem.setVisible(false);
                settingItem.setVisible(false);
                questionItem.setVisible(false);
                break;
            case 1:
                downloadItem.setVisible(true);
                searchItem.setVisible(true);
                settingItem.setVisible(false);
                questionItem.setVisible(false);
                break;
            case 2:
                downloadItem.setVisible(false);
                searchItem.setVisible(false);
                settingItem.setVisible(false);
                questionItem.setVisible(false);
                break;
            case 3:
                downloadItem.setVisible(false);
                searchItem.setVisible(false);
                settingItem.setVisible(false);
                questionItem.setVisible(false);
                break;
            case 4:
                downloadItem.setVisible(false);
                searchItem.setVisible(false);
                settingItem.setVisible(true);
                questionItem.setVisible(true);
                break;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the selection. Unknown ids fall through to the
        // superclass.
        int itemId = item.getItemId();
        if (itemId == R.id.menu_search) {
            SearchActivity.start(getContext());
            return true;
        } else if (itemId == R.id.menu_download) {
            DownloadStatusActivity.start(getContext());
            return true;
        } else if (itemId == R.id.menu_setting) {
            GameSettingActivity.start(getActivityContext());
            return true;
        } else if (itemId == R.id.menu_question) {
            // Opens the help page through the "/web/main" route, passing a fixed help address and
            // a localized title.
            com.alibaba.android.arouter.launcher.ARouter.getInstance()
                    .build("/web/main")
                    .withString("web_url", "http://help.example/?hideTop=1")
                    .withString("web_title", getString(R.string.title_help_fqa))
                    .navigation();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (null != savedInstanceState) {
            // Restores the page saved under "current_item". setCurrentItem triggers
            // onPageSelected, which calls setCurrentPage and so updates currentPage, the title and
            // the menu.
            int currentItem = savedInstanceState.getInt("current_item", -1);
            viewPager.setCurrentItem(currentItem);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves currentPage rather than reading the pager. The two agree because onPageSelected
        // keeps currentPage in step.
        outState.putInt("current_item", currentPage);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerEventBus in initViewPager, so the subscription lasts only as long as
        // the view.
        unregisterEventBus();
    }

    private void initViewPager() {
        titleView.setText(R.string.feizhi_game_recommend);
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Swipes and every setCurrentItem call reach onPageSelected, which makes this listener the
        // single place that updates currentPage.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Skips work when the page is already current, for example when position 0 arrives
                // while currentPage still holds its initial 0.
                if (position == currentPage) {
                    return;
                }
                setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With the five pages that onEvent requires, a limit of 4 keeps every page alive, so
        // switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(4);

        // The listener is attached before page1Button is checked, so that check already moves the
        // pager to item 0. setCurrentPage(0) is still called directly, because onPageSelected
        // ignores position 0 while currentPage starts at 0, and the title and menu would otherwise
        // not be set.
        indicatorGroup.setOnCheckedChangeListener(this::onIndicatorChecked);
        page1Button.setChecked(true);
        setCurrentPage(0);
        // Registration delivers any pending sticky XiaoYouActiveEvent to onEvent, which by then
        // finds the adapter set.
        registerEventBus();
        reportAppStartData();
    }

    /**
     * Every radio change first unselects the device-manager text. A clearCheck arrives with an id
     * that matches no button, so it only does that unselection. The buttons map to items 0 to 3,
     * and item 4 is reached only by the device-manager paths.
     */
    private void onIndicatorChecked(RadioGroup group, int checkedId) {
        deviceManagerText.setSelected(false);
        if (checkedId == R.id.rb_page_1) {
            viewPager.setCurrentItem(0, false);
        } else if (checkedId == R.id.rb_page_2) {
            viewPager.setCurrentItem(1, false);
        } else if (checkedId == R.id.rb_page_3) {
            viewPager.setCurrentItem(2, false);
        } else if (checkedId == R.id.rb_page_4) {
            viewPager.setCurrentItem(3, false);
        }
    }

    private void reportAppStartData() {
        // Reads a JSON string from the "sp_main" preferences. The empty default means nothing was
        // stored and nothing is sent.
        String appStartData = SPUtils.getInstance("sp_main").getString("app_start_data_statistics", "");
        try {
            if (!appStartData.equals("")) {
                JSONObject jsonObject = new JSONObject(appStartData);
                // Reporting requires a non-empty deviceID. A missing field among the ones read
                // below throws JSONException while the arguments are being built, so no request is
                // made and the exception is only printed.
                if (jsonObject.has("deviceID") && jsonObject.getString("deviceID").length() > 0) {
                    ApiClient
                            .getInstance()
                            .getRetrofit()
                            .create(GameApi.class)
                            .uploadAppStartData("2",
                                    jsonObject.getString("deviceID"),
                                    jsonObject.getString("deviceName"),
                                    jsonObject.getString("connectType"),
                                    jsonObject.getString("driverVersion"),
                                    jsonObject.getString("firmwareVersion"),
                                    jsonObject.getString("appPkgName"),
                                    jsonObject.getString("sysVersion"),
                                    jsonObject.getString("manufacture"),
                                    jsonObject.getString("model"))
                            .compose(RxUtils.applyIo2MainSchedulers())
                            .compose(bindToLifecycle())
                            .subscribe(new ResponseObserver<BaseResponse>() {
                                @Override
                                public void onSuccess(BaseResponse response) {
                                    // The outcome is only logged. A success with a non-zero state
                                    // logs nothing, and neither outcome changes the UI.
                                    if (response.state == 0) {
                                        LogHelper.logWithoutTag("apptest appStartDataStatistics response:" + response);
                                    }
                                }

                                @Override
                                public void onFailure(String errorMsg, int state) {
                                    LogHelper.logWithoutTag("apptest appStartDataStatistics errorMsg:" + errorMsg);
                                }
                            });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private int currentPage;

    /**
     * Index 0 to 3 are the radio pages and 4 is the device-manager page. Any other position is
     * stored without changing the title. invalidateOptionsMenu makes onCreateOptionsMenu run again
     * with the new currentPage.
     */
    public void setCurrentPage(int position) {
        this.currentPage = position;
        activity.invalidateOptionsMenu();
        switch (position) {
            case 0:
                titleView.setText(R.string.feizhi_game_recommend);
                break;
            case 1:
                titleView.setText(R.string.feizhi_game_title);
                break;
            case 2:
                titleView.setText(R.string.feizhi_game_community);
                break;
            case 3:
                titleView.setText(R.string.home_account);
                break;
            case 4:
                titleView.setText(R.string.home_device_manage);
                break;
            default:
                break;
        }
    }

    /**
     * Because the subscription is sticky, an event posted before registration is delivered when
     * registerEventBus runs.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(XiaoYouActiveEvent event) {
        // Each guard returns before the sticky event is removed, so it stays pending until the
        // view and its five-page adapter exist.
        if (viewPager == null) {
            return;
        }
        if (viewPager.getAdapter() == null) {
            return;
        }
        if (viewPager.getAdapter().getCount() != 5) {
            return;
        }
        // Unchecking fires onIndicatorChecked with no matching id, which only unselects the
        // device-manager text.
        indicatorGroup.clearCheck();
        // Posting defers the page switch to a later pass of the main thread, after the current
        // event dispatch.
        viewPager.post(this::showDeviceManagerPage);
        // Removing the event stops it from being delivered again the next time this fragment
        // registers.
        HermesEventBus.getDefault().removeStickyEvent(XiaoYouActiveEvent.class);
    }

    /**
     * Moving to item 4 goes through onPageSelected, which sets the device-manager title and shows
     * the setting and help items.
     */
    private void showDeviceManagerPage() {
        viewPager.setCurrentItem(4, false);
    }
}
