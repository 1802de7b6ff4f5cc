/*
 * Device manager screen: it shows the Bluetooth connection state of the device, a four-cell grid
 * of help links and a horizontal list of special notes fetched from the server. onViewCreated
 * finds the views, builds both lists, asks DeviceManagerPresenter for the notes request (which
 * comes back through loadSpecialNotes), wires the action listeners and only then registers on
 * EventBus. Sticky connection events drive updateConnectionState, which sets the connected flag
 * and connectionType. openDeviceFlow reads both to choose between the key-test screen and the
 * connect screen. Tapping any list item opens the in-app web route with that item's title and URL.
 */
package com.tormeren.device_manager.ui.device_manager;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.BluetoothUtils;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.data.bean.DeviceManagerInfoBean;
import com.tormeren.data.bean.DeviceSpecialBean;
import com.tormeren.data.bean.DeviceSpecialBeanList;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.device_manager.R;
import com.tormeren.device_manager.adapter.InfoAdapter;
import com.tormeren.device_manager.adapter.SpecialNoteAdapter;
import com.tormeren.device_manager.ui.device_active.DeviceActiveActivity;
import com.tormeren.device_manager.ui.device_connect.connect_new.DeviceConnectNewActivity;
import com.tormeren.device_manager.ui.device_test.DeviceTestActivity;
import com.tormeren.device_manager.view.DeviceConnectionStateView;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceManagerFragment extends BaseToolbarFragment
        implements DeviceManagerContract.View2 {
    private DeviceConnectionStateView deviceStateView;
    /**
     * Filled in setupLists from string resources, because getString needs the fragment attached;
     * it is empty until then.
     */
    public String[] titles = {};
    /**
     * titles, iconResIds and urls are parallel arrays: index i of each makes grid item i.
     * setupLists needs all three to hold the same number of entries in the same order; a shorter
     * iconResIds or urls would throw ArrayIndexOutOfBoundsException in its loop.
     */
    public int[] iconResIds = {
            R.drawable.device_ic_update_device,
            R.drawable.device_ic_common_question,
            R.drawable.device_ic_product_menual,
            R.drawable.device_ic_other};
    public String urls[] = {
            "http://www.gamepad-vendor.example/a/u.php?u=1516700960",
            "http://www.gamepad-vendor.example/a/u.php?u=1516701027",
            "http://www.gamepad-vendor.example/a/u.php?u=1516700772",
            "http://www.gamepad-vendor.example/a/u.php?u=1516701180"
    };
    private TextView phoneModelText;
    private TextView appVersionText;
    private TextView modelText;
    private TextView systemVersionText;
    private TextView macText;
    private TextView syncText;
    private DeviceConnectionStateView mappingStateView;
    private DeviceConnectionStateView keyboardMouseStateView;
    private DeviceManagerPresenter presenter;
    private RecyclerView rvInfo;
    private RecyclerView rvSpecialNotice;
    private SpecialNoteAdapter specialNoteAdapter;
    /**
     * connected is written by updateConnectionState and read by openDeviceFlow; mappingActive
     * gates the mapping row's action in bindViews.
     */
    private boolean connected, mappingActive;
    /**
     * Set from the device name on each connect event and passed to DeviceTestActivity. A
     * disconnect leaves the last value in place, and the field stays -1 until the first connect
     * event arrives.
     */
    private int connectionType = -1;//蓝牙连接方式

    public static DeviceManagerFragment newInstance() {
        return new DeviceManagerFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_device_manager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar(view);

        deviceStateView = findView(R.id.dcsv_device);
        mappingStateView = findView(R.id.dcsv_mapping);
        keyboardMouseStateView = findView(R.id.dcsv_keyboard_mouse);
        phoneModelText = findView(R.id.tv_phone_model);
        appVersionText = findView(R.id.tv_app_version);
        modelText = findView(R.id.tv_model);
        systemVersionText = findView(R.id.tv_system_version);
        macText = findView(R.id.tv_mac);
        syncText = findView(R.id.tv_sync);

        titleView.setText(R.string.device_manager);

        // The presenter keeps this fragment as its view and calls back into loadSpecialNotes.
        presenter = new DeviceManagerPresenter(this);

        // setupLists must run before loadDeviceTips, because loadSpecialNotes appends results to
        // specialNoteAdapter, which setupLists creates.
        setupLists();
        presenter.loadDeviceTips();
        bindViews();
        // Registered last: the subscription is sticky, so the latest connection event may be
        // delivered as soon as it registers, and updateConnectionState needs deviceStateView
        // already found.
        registerEventBus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops connection events from reaching views that have been destroyed.
        unregisterEventBus();
    }

    private void bindViews() {
        // The device row's action goes through openDeviceFlow, which reads the connected flag at
        // tap time, not at bind time.
        deviceStateView.setOnOperateListene(() -> openDeviceFlow());
        mappingStateView.setOnOperateListene(new DeviceConnectionStateView.ActionListener() {
            @Override
            public void onAction() {
                if (!mappingActive) {
                    DeviceActiveActivity.start(getActivity());
                }
            }
        });
        keyboardMouseStateView.setOnOperateListene(new DeviceConnectionStateView.ActionListener() {
            @Override
            public void onAction() {

            }
        });

        syncText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show("同步");
            }
        });
    }

    /**
     * When connected, this opens the key-test screen with the connectionType from the latest
     * connect event; otherwise it opens the screen for connecting a new device.
     */
    private void openDeviceFlow() {
        if (connected) {
            DeviceTestActivity.start(activity, connectionType);
        } else {
            DeviceConnectNewActivity.start(activity);
        }
    }

    /**
     * Redraws the device row from a connect-state event and records connected and connectionType
     * for openDeviceFlow. Connected gives the connected icon, a state text chosen by device type,
     * a notice formatted with the device name and the key-test action. Disconnected gives the
     * disconnected icon, the unconnected state, a support notice and the connect action.
     */
    public void updateConnectionState(BluetoothConnectStateEvent event) {
        if (event.connected) {
            deviceStateView.setIcon(R.drawable.device_ic_device_connected);
            // Type 1 (q1) gets its own connected text.
            connectionType = BluetoothUtils.getDeviceType(event.name);
            if (connectionType == 1) {
                deviceStateView.setState(getString(R.string.q1_already_connected));
            } else {
                deviceStateView.setState(getString(R.string.device_connected));
            }
            deviceStateView.setNotice(String.format(getString(R.string.what_device_already_connect), event.name));
            deviceStateView.setAction(getString(R.string.key_test));

            connected = true;
        } else {
            deviceStateView.setIcon(R.drawable.device_ic_device_disconnected);
            deviceStateView.setState(getString(R.string.device_unconnected));
            deviceStateView.setNotice(getString(R.string.only_feizhi_device_support));
            deviceStateView.setAction(getString(R.string.connect_device));

            connected = false;
        }
    }

    /**
     * Builds the help-link grid from the parallel arrays and prepares the empty special-notes
     * list; the notes adapter gets its data later, in loadSpecialNotes.
     */
    @SuppressWarnings("unchecked")
    private void setupLists() {
        List<DeviceManagerInfoBean> list = new ArrayList<>();
        titles = new String[]{
                getString(R.string.update_device),
                getString(R.string.common_question),
                getString(R.string.product_menual),
                getString(R.string.other)
        };
        // The loop runs titles.length (4) times and indexes iconResIds and urls with the same i;
        // for example, i = 2 pairs the third title with the third icon and the third URL.
        for (int i = 0; i < titles.length; i++) {
            DeviceManagerInfoBean deviceManagerInfoBean = new DeviceManagerInfoBean();
            deviceManagerInfoBean.resId = iconResIds[i];
            deviceManagerInfoBean.notice = titles[i];
            deviceManagerInfoBean.url = urls[i];
            list.add(deviceManagerInfoBean);
        }
        rvInfo = findView(R.id.rv_info);
        rvSpecialNotice = findView(R.id.rv_device_special_notice);
        // A span count of 4 with four items lays the help links out as a single row of four.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        rvInfo.setLayoutManager(gridLayoutManager);
        rvInfo.setHasFixedSize(true);
        InfoAdapter infoAdapter = new InfoAdapter();
        rvInfo.setAdapter(infoAdapter);
        infoAdapter.addData(list);
        // Item clicks go to onInfoItemClick, which reads the bean back from the adapter by
        // position.
        infoAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> onInfoItemClick(baseQuickAdapter, view, i));


        // A horizontal, non-reversed layout makes the special notes scroll sideways.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvSpecialNotice.setLayoutManager(linearLayoutManager);
        rvSpecialNotice.setHasFixedSize(true);
        specialNoteAdapter = new SpecialNoteAdapter();
        rvSpecialNotice.setAdapter(specialNoteAdapter);
        specialNoteAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> onSpecialNoteClick(baseQuickAdapter, view, i));
    }

    /**
     * The cast holds because this adapter only receives the DeviceManagerInfoBean list from
     * setupLists; notice doubles as the web page title.
     */
    private void onInfoItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        DeviceManagerInfoBean deviceManagerInfoBean = (DeviceManagerInfoBean) baseQuickAdapter.getData().get(i);
        openWebPage(deviceManagerInfoBean.notice, deviceManagerInfoBean.url);
    }

    /**
     * Works like onInfoItemClick, but for the notes list, whose items come from loadSpecialNotes
     * as DeviceSpecialBean.
     */
    private void onSpecialNoteClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        DeviceSpecialBean deviceSpecialBean = (DeviceSpecialBean) baseQuickAdapter.getData().get(i);
        openWebPage(deviceSpecialBean.title, deviceSpecialBean.url);
    }

    /**
     * Navigates through ARouter to the web route, passing the title and URL under the extras
     * web_title and web_url; both list click handlers end here.
     */
    private void openWebPage(String title, String url) {
        ARouter.getInstance()
                .build("/web/main")
                .withString("web_title", title)
                .withString("web_url", url)
                .navigation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/up goes back through the activity. The method returns true for every item, so every
        // menu selection is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }

    @Override
    public void loadSpecialNotes(Observable<BaseResponse<DeviceSpecialBeanList>> deviceSpecialNotice) {
        // The subscription happens here, so the request built by the presenter runs only now, with
        // the lifecycle binding composed in before subscribe. Each success appends mLists with
        // addData rather than replacing the items already shown.
        deviceSpecialNotice.compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<DeviceSpecialBeanList>>() {
                    @Override
                    public void onSuccess(BaseResponse<DeviceSpecialBeanList> response) {
                        specialNoteAdapter.addData(response.data.mLists);
                    }
                });
    }

    /**
     * sticky = true replays the most recent matching sticky event on registration, so the row
     * reflects a connection made before this screen opened. Only BluetoothConnectStateEvent is
     * handled; other BaseDeviceEvent types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BaseDeviceEvent event) {
        if (event instanceof BluetoothConnectStateEvent) {
            BluetoothConnectStateEvent stateEvent = (BluetoothConnectStateEvent) event;
            LogHelper.logWithoutTag(stateEvent.toString());
            updateConnectionState(stateEvent);
        }
    }
}
