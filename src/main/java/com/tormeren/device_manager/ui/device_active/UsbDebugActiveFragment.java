/*
 * First screen of the activation flow. It checks whether USB debugging is on, plus, on one ROM
 * family, a second setting read through CfgValidator.getUsbSafeDebugState, and shows each result
 * with a ROM-specific animation. The check runs again in every onResume, so returning from system
 * settings refreshes the state and rebinds the single button. With both settings on, the button
 * asks the host for step 1; otherwise it opens developer settings or the host's guide. Sticky
 * device events either close the flow once the driver reports a connection, or record the
 * Bluetooth mode that back handling later checks.
 */
package com.tormeren.device_manager.ui.device_active;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.BluetoothUtils;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.util.RomUtils;
import com.tormeren.cfg.CfgValidator;
import com.tormeren.cfg.DeviceStateManager;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.data.event.DriverConnectEvent;
import com.tormeren.device_manager.R;
import com.tormeren.image.ImageLoader;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UsbDebugActiveFragment extends BaseToolbarFragment {

    /**
     * Implemented by the host activity. navigateStep uses the same step numbers as
     * ConnectGuideFragment's listener, and showDeveloperGuide is called when settings cannot be
     * opened.
     */
    public interface OnActiveActionListener {
        void navigateStep(int step, int deviceType);

        void showDeveloperGuide();
    }

    private Button nextTv;

    private ImageView gifIv;

    private TextView usbNoticeTv;

    private TextView usbStateTv;
    private ImageView usbStateIv;

    private LinearLayout usbSafeLl;
    private TextView usbSafeStateTv;
    private ImageView usbSafeStateIv;

    private TextView usbProblemTv;

    /**
     * Result of the last USB debugging check in updateUsbState.
     */
    private boolean usbEnable;
    /**
     * Copied from the latest BluetoothConnectStateEvent, false until one arrives, and read only by
     * activityBackPressed.
     */
    private boolean bluetoothMode;

    /**
     * Starts true, so ROMs that skip the second check depend on usbEnable alone. It changes only
     * in the branch that reads getUsbSafeDebugState.
     */
    private boolean safeOpen = true;

    private OnActiveActionListener listener;
    private int deviceType;

    /**
     * Builds the fragment with no arguments, so deviceType stays 0 and the generic title is shown.
     */
    public static UsbDebugActiveFragment newInstance() {
        return new UsbDebugActiveFragment();
    }

    public static UsbDebugActiveFragment newInstance(int type) {
        UsbDebugActiveFragment fragment = new UsbDebugActiveFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("device_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement
        // OnActiveActionListener. DeviceActiveActivity implements it.
        listener = (OnActiveActionListener) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_fly_active_1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        registerEventBus();
        if (getArguments() != null) {
            // With arguments but no key, the type defaults to 3; both 0 and 3 get the generic
            // title.
            deviceType = getArguments().getInt("device_type", 3);
        }
        initViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so settings changed while the fragment was paused are shown
        // when it returns.
        updateUsbState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy rather than together with the view. onEvent uses no views, so
        // this order is enough.
        unregisterEventBus();
    }

    private void initViews() {
        if (deviceType == 1) {
            titleView.setText(getString(R.string.wee_active));
        } else if (deviceType == 2) {
            titleView.setText(getString(R.string.q1_active));
        } else if(deviceType == 4) {
            titleView.setText(R.string.d1_active);
        } else {
            titleView.setText(R.string.xiao_you_active);
        }
        usbNoticeTv = findView(R.id.tv_open_usb_notice);
        gifIv = findView(R.id.iv_gif);
        usbStateTv = findView(R.id.tv_usb_state);
        usbStateIv = findView(R.id.iv_tv_state);
        usbSafeLl = findView(R.id.ll_usb_safe);
        usbSafeStateTv = findView(R.id.tv_usb_safe_state);
        usbSafeStateIv = findView(R.id.iv_tv_safe_state);
        usbProblemTv = findView(R.id.tv_usb_open_problem);
        nextTv = findView(R.id.btn_next);
        // Only the help link is bound here. The Next button's listener depends on the current
        // state, so updateUsbState binds it.
        usbProblemTv.setOnClickListener(UsbDebugActiveFragment::openWebGuide);
    }

    private static void openWebGuide(View view) {
        ARouter.getInstance().build("/web/main")
                .withString("web_url", "http://www.vendor.example/a/u.php?u=1514540605&hideTop=1")
                .navigation();
    }

    private void updateUsbState() {
        int gif = R.drawable.device_gif_open_usb_debug;
        // The second setting's row is made visible only on this ROM family; on other ROMs its
        // visibility is left unchanged.
        if (RomUtils.isMiuiRom()) {
            gif = R.drawable.device_gif_open_usb_debug_xiaomi;
            usbSafeLl.setVisibility(View.VISIBLE);
            usbNoticeTv.setText(R.string.open_usb_notice_xiaomi);
            // If reading the setting throws, the exception is logged and safeOpen and its row keep
            // their previous values, which start as true.
            try {
                if (CfgValidator.getUsbSafeDebugState() == 1) {
                    safeOpen = true;
                    usbSafeStateTv.setText(String.format(getString(R.string.usb_debug_safe), getString(R.string.already_open)));
                    usbSafeStateIv.setImageResource(R.drawable.device_ic_success);
                } else {
                    safeOpen = false;
                    usbSafeStateTv.setText(String.format(getString(R.string.usb_debug_safe), getString(R.string.not_open)));
                    usbSafeStateIv.setImageResource(R.drawable.device_ic_failed);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (RomUtils.isHuaweiRom()) {
            gif = R.drawable.device_gif_open_usb_huawei;
            ImageLoader.getInstance().loadResource(this, gifIv, R.drawable.device_gif_open_usb_huawei);
        }
        // Loads the animation chosen above; ROMs outside both branches get the default one.
        ImageLoader.getInstance().loadResource(this, gifIv, gif);

        boolean enable = CfgValidator.isUsbDebugEnabled(getActivityContext());
        if (enable) {
            usbEnable = true;
            usbStateTv.setText(String.format(getString(R.string.usb_debug), getString(R.string.already_open)));
            usbStateIv.setImageResource(R.drawable.device_ic_success);
        } else {
            usbEnable = false;
            usbStateTv.setText(String.format(getString(R.string.usb_debug), getString(R.string.not_open)));
            usbStateIv.setImageResource(R.drawable.device_ic_failed);
        }
        // Example: with debugging on and the second setting off, safeOpen is false, so the button
        // shows the go-to-settings text and opens settings. With both on, or with debugging on
        // where no second check runs, it reads Next and leads to step 1.
        if (usbEnable && safeOpen) {
            nextTv.setText(getString(R.string.next));
            nextTv.setOnClickListener(this::onNextClicked);
        } else {
            nextTv.setText(getString(R.string.go_to_open_usb_debug));
            nextTv.setOnClickListener(this::onOpenUsbDebugClicked);
        }
    }

    private void onNextClicked(View v) {
        listener.navigateStep(1, deviceType);
    }

    private void onOpenUsbDebugClicked(View v) {
        // Fall back to the guide when the developer settings could not be opened
        if (!CfgValidator.openDeveloperSettings(getContext())) {
            listener.showDeveloperGuide();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BaseDeviceEvent event) {
        // A true driver flag closes the flow even at this first step; false is ignored.
        if (event instanceof DriverConnectEvent) {
            if (((DriverConnectEvent) event).connectByDriver) {
                activity.finish();
            }
        }
        // A separate if rather than an else, so both checks run for every event.
        if (event instanceof BluetoothConnectStateEvent) {
            bluetoothMode = ((BluetoothConnectStateEvent) event).isTMode();
        }
    }

    @Override
    public boolean activityBackPressed() {
        if (CfgValidator.isActivated()) {
            Log.e("vendortest", "FlyActiveFragment1 onOptionsItemSelected 000");
            activity.finish();
            return true;
        } else if (bluetoothMode && BluetoothUtils.getDeviceType(DeviceStateManager.getInstance().getDeviceName()) == 0) {
            Log.e("vendortest", "FlyActiveFragment1 onOptionsItemSelected 111");
            activity.finish();
            return true;
        } else {
            Log.e("vendortest", "FlyActiveFragment1 onOptionsItemSelected 222");
            return super.activityBackPressed();
        }
    }
}
