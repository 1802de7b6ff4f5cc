/*
 * Presents the choice between flash-play and traditional mode, plus two help pages. Mode choices
 * are forwarded to the host activity through SwitchModeListener; the traditional choice is allowed
 * only while connected. The connection state comes from sticky EventBus connection events, and a
 * disconnect event closes the activity. The help entries open fixed web pages through the router.
 */
package com.tormeren.device_manager.ui.switch_mode;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.BluetoothUtils;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.device_manager.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @des 闪快和传统模式选择的入口
 */
public class SwitchModeFragment2 extends BaseToolbarFragment {
    private LinearLayout flashPlayLayout;
    private TextView traditionModeView;
    private TextView activeComputerView;
    private TextView chooseAdviseView;
    /**
     * The host activity, cast in onAttach. A host that does not implement SwitchModeListener makes
     * onAttach throw ClassCastException.
     */
    private SwitchModeListener listener;
    private String firmwareVersion;
    private String deviceName;
    private String macAddress;
    private boolean connected = false;
    private boolean supportTOrAutoDfu = false;
    private boolean isTMode;


    public static SwitchModeFragment2 newInstance() {
        return new SwitchModeFragment2();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_swithc_device_mode;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (SwitchModeListener) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar(view);
        titleView.setText(getString(R.string.device_type_choose));
        // Registering before the device-type check lets an already posted sticky connection event
        // set deviceName first.
        registerEventBus();
        flashPlayLayout = (LinearLayout) findView(R.id.ll_flash_play);
        traditionModeView = (TextView) findView(R.id.tv_tradition_mode);
        activeComputerView = (TextView) findView(R.id.tv_active_computer);
        chooseAdviseView = (TextView) findView(R.id.tv_choose_advise);
        flashPlayLayout.setOnClickListener(this::onFlashPlayClick);
        traditionModeView.setOnClickListener(this::onTraditionClick);
        // These handlers use no fragment state, so they are static method references.
        activeComputerView.setOnClickListener(SwitchModeFragment2::onActiveComputerClick);
        chooseAdviseView.setOnClickListener(SwitchModeFragment2::onChooseAdviseClick);
        // Device type 0 swaps in a different flash-play description; other types keep the layout
        // text.
        if (BluetoothUtils.getDeviceType(deviceName) == 0) {
            TextView flashPlayDescView = (TextView) findView(R.id.tv_flash_play_desc);
            flashPlayDescView.setText(getString(R.string.flash_play_desc_for_wasp));
        }
    }

    /**
     * Unlike the traditional option, this is forwarded without checking the connection.
     */
    private void onFlashPlayClick(View view) {
        listener.onFlashPlayRequested();
    }

    private void onTraditionClick(View view) {
        if (connected) {
            listener.onTraditionRequested();
        } else {
            ToastUtils.show(getString(R.string.you_disconnect_macro));
        }
    }

    /**
     * Routes to the in-app web page with the address passed as "web_url".
     */
    private static void onActiveComputerClick(View view) {
        Postcard postcard = ARouter.getInstance().build("/web/main");
        String url = "http://next.gamepad.example/read.php?id=902&hideTop=1";
        postcard.withString("web_url", url);
        postcard.navigation();
    }

    private static void onChooseAdviseClick(View view) {
        Postcard postcard = ARouter.getInstance().build("/web/main");
        String url = "http://data.gamepad.example/api/web/link?u=1536831576&hideTop=1";
        postcard.withString("web_url", url);
        postcard.navigation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterEventBus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is handled as a back press. The method returns true for every item, so no item
        // reaches other handlers.
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BaseDeviceEvent event) {
        // Each connection event overwrites all cached fields. A disconnect shows a toast and
        // finishes the host activity.
        if (event instanceof BluetoothConnectStateEvent) {
            BluetoothConnectStateEvent bluetoothConnectStateEvent = (BluetoothConnectStateEvent) event;
            firmwareVersion = bluetoothConnectStateEvent.firmwareVersion;
            connected = bluetoothConnectStateEvent.connected;
            deviceName = bluetoothConnectStateEvent.name;
            macAddress = bluetoothConnectStateEvent.macAddress;
            supportTOrAutoDfu = bluetoothConnectStateEvent.supportTOrAutoDfu;
            if (!connected) {
                ToastUtils.show(getString(R.string.device_unconnected));
                activity.finish();
            }
        }
        if (event instanceof BluetoothConnectStateEvent) {
            BluetoothConnectStateEvent bluetoothConnectStateEvent = (BluetoothConnectStateEvent) event;
            isTMode = bluetoothConnectStateEvent.isTMode();

        }
    }

    public interface SwitchModeListener {
        void onFlashPlayRequested();

        void onTraditionRequested();
    }

}
