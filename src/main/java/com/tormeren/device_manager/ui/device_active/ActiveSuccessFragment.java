/*
 * Final screen of the activation flow: it shows instructions and an animation for the device type,
 * then reports whether the driver connection is up. Two sticky EventBus subscribers share the
 * BaseDeviceEvent type and each filters by subclass. One stores the firmware version that picks
 * the instruction variant for type 1; the other copies the driver-connected flag and redraws the
 * status row. When that flag is true, the fragment shows a toast, waits 500 ms on its Handler and
 * finishes the host activity, while the Next button finishes it at once.
 */
package com.tormeren.device_manager.ui.device_active;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.RomUtils;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.data.event.DriverConnectEvent;
import com.tormeren.device_manager.R;
import com.tormeren.image.ImageLoader;
import com.google.common.base.Strings;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActiveSuccessFragment extends BaseToolbarFragment {

    private TextView titleTv;
    private TextView descRightTv;
    private TextView descErrorTv;

    private ImageView gifIv;

    private TextView stateTv;
    private ImageView stateIv;

    private TextView problemTv;

    private Button nextTv;

    /**
     * Set from the "device_type" argument. Types 1, 2 and 4 have their own texts, and every other
     * value, including the default 3, falls to the generic branch.
     */
    private int deviceType;
    /**
     * Mirrors the flag of the last DriverConnectEvent and is false until one arrives.
     */
    private boolean connectedByDriver = false;
    /**
     * Filled only by onConnectStateEvent, and stays null when no BluetoothConnectStateEvent has
     * been received.
     */
    private String firmwareVersion;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment; it is
     * used only to delay closeAfterSuccess.
     */
    private Handler handler = new Handler();

    /**
     * The type travels in the fragment arguments, which the framework keeps across recreation, and
     * onViewCreated reads it back under the same key.
     */
    public static ActiveSuccessFragment newInstance(int type) {
        ActiveSuccessFragment fragment = new ActiveSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("device_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, the framework would not call onOptionsItemSelected, so the toolbar home
        // button would not reach the back handling.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_fly_active_3;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(R.string.xiao_you_active);
        if (getArguments() != null) {
            // The default 3 applies only when arguments exist but lack the key; with no arguments
            // at all, deviceType keeps its field value 0. Both values take the generic branch.
            deviceType = getArguments().getInt("device_type", 3);
        }
        titleTv = findView(R.id.tv_desc_title);
        descRightTv = findView(R.id.tv_desc_right);
        descErrorTv = findView(R.id.tv_desc_error);
        gifIv = findView(R.id.iv_gif);
        stateTv = findView(R.id.tv_state);
        stateIv = findView(R.id.iv_tv_state);
        problemTv = findView(R.id.tv_active_problem);
        nextTv = findView(R.id.btn_next);
        // After the views: a sticky driver event is delivered at once and updates stateTv.
        registerEventBus();

        if (deviceType == 1) {
            titleView.setText(getString(R.string.wee_active));
            titleTv.setText(getString(R.string.open_phone_power_to_active));
            descErrorTv.setText(getString(R.string.wee_desc_error_active));
            problemTv.setVisibility(View.GONE);

            if (TextUtils.isEmpty(firmwareVersion) || (parseVersionCode(firmwareVersion) <= 5700)) {
                descRightTv.setText(getString(R.string.wee_desc_active));
                ImageLoader.getInstance().loadResource(this, gifIv, R.drawable.device_gif_wee_active_third);
            } else {
                descRightTv.setText(getString(R.string.wee_desc_active_new));
                ImageLoader.getInstance().loadResource(this, gifIv, R.drawable.device_gif_wee_active_third_new);
            }
        } else if (deviceType == 2) {
            titleView.setText(getString(R.string.q1_active));
            titleTv.setText(getString(R.string.open_power_to_active));
            descRightTv.setText(getString(R.string.q1_desc_active));
            descErrorTv.setText(getString(R.string.q1_desc_error_active));
            problemTv.setVisibility(View.GONE);
            ImageLoader.getInstance().loadResource(this, gifIv, R.drawable.device_gif_q1_active_third);
        } else if (deviceType == 4){
            titleView.setText(getString(R.string.d1_active));
            titleTv.setText(R.string.switch_d1_to_ble_mode);
            descRightTv.setText(R.string.switch_d1_to_ble_notice);
            descErrorTv.setText(R.string.no_usb_try_toggle_ble);
            problemTv.setVisibility(View.GONE);
            ImageLoader.getInstance().loadResource(this, gifIv, R.drawable.device_ic_d1_step_1);
        } else {
            titleView.setText(R.string.xiao_you_active);
            titleTv.setText(R.string.connect_phone_active);
            descRightTv.setText(R.string.connect_phone_active_notice);
            descErrorTv.setText(getString(R.string.xiao_you_error_active));
            // Only the generic branch shows the help link; the other three hide it, so its click
            // listener has no effect for them.
            problemTv.setVisibility(View.VISIBLE);

            // The help text and animation are replaced for one ROM family detected by RomUtils; on
            // other ROMs problemTv keeps its existing text.
            if (RomUtils.isHuaweiRom()) {
                problemTv.setText(R.string.connect_phone_active_notice_Huawei);
                ImageLoader.getInstance().loadResource(this, gifIv, R.drawable.device_gif_active_huawei);
            } else {
                ImageLoader.getInstance().loadResource(this, gifIv, R.drawable.device_gif_active_common);
            }
        }

        problemTv.setOnClickListener(ActiveSuccessFragment::openHelpPage);
        nextTv.setOnClickListener(this::onNextClicked);
    }

    /**
     * Needs no fragment state, only handing a fixed page address to the ARouter web route, so it
     * is a static method reference.
     */
    private static void openHelpPage(View view) {
        ARouter.getInstance().build("/web/main")
                .withString("web_url", "http://www.vendor.example/a/u.php?u=1514257594&hideTop=1")
                .navigation();
    }

    /**
     * Next closes the whole host activity because DeviceActiveActivity.navigateStep has no step
     * after 2.
     */
    private void onNextClicked(View v) {
        activity.finish();
    }

    // "1.2.3" -> 123; returns 0 when the result is not a number
    private static int parseVersionCode(String version){
        int versionCode = 0;
        // Dots are dropped before parsing, so "5.10" gives 510 and "1.2.10" gives 1210. Null
        // becomes an empty string, which fails to parse and leaves 0.
        String parseStr = Strings.nullToEmpty(version).replaceAll("\\.", "");
        try {
            versionCode = Integer.parseInt(parseStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on every DriverConnectEvent, so a repeated true event shows the toast again and
     * schedules another close.
     */
    private void updateConnectState() {
        if (connectedByDriver) {
            // Both states format the same driver_mapping_status template, each with a different
            // status word.
            stateTv.setText(String.format(getString(R.string.driver_mapping_status), getString(R.string.already_open)));
            stateIv.setImageResource(R.drawable.device_ic_success);
            ToastUtils.show(getString(R.string.success_active));
            // The 500 ms delay keeps the success icon and toast visible briefly before
            // closeAfterSuccess finishes the activity.
            handler.postDelayed(this::closeAfterSuccess, 500);
        } else {
            stateTv.setText(String.format(getString(R.string.driver_mapping_status), getString(R.string.not_open)));
            stateIv.setImageResource(R.drawable.device_ic_failed);
        }
    }

    private void closeAfterSuccess() {
        activity.finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering together with the view stops event handlers from writing to stateTv after
        // the views are gone.
        unregisterEventBus();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item triggers back handling, but true is returned for every item, so no
        // item click is passed on.
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }

    @Subscribe(sticky = true)
    public void onConnectStateEvent(BaseDeviceEvent event) {
        if (event instanceof BluetoothConnectStateEvent) {
            firmwareVersion = ((BluetoothConnectStateEvent)event).firmwareVersion;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BaseDeviceEvent event) {
        if (event instanceof DriverConnectEvent) {
            connectedByDriver = ((DriverConnectEvent) event).connectByDriver;
            updateConnectState();
        }
    }
}
