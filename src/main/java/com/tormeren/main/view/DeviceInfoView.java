/*
 * Shows device and game pad details as labelled rows, each built by putting one value into a
 * format string resource. App version, phone model, system version and the pad name, firmware and
 * MAC from UserManager are filled when the views are bound. While the view is attached, sticky
 * EventBus events update the pad rows, the connect type and the driver version. The copy button
 * joins the current text of all eight rows and puts it on the clipboard.
 */
package com.tormeren.main.view;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.tormeren.UserManager;
import com.tormeren.base.ui.BaseLayout;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.cfg.CfgValidator;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.data.event.DriverConnectEvent;
import com.tormeren.main.R;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceInfoView extends BaseLayout {
    private TextView copyButton;
    private TextView appVersionText;
    private TextView phoneModelText;
    private TextView gamePadNameText;
    private TextView firmwareVersionText;
    private TextView driverVersionText;
    private TextView systemVersionText;
    private TextView gamePadMacText;
    private TextView connectTypeText;

    public DeviceInfoView(Context context) {
        super(context);
    }

    public DeviceInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DeviceInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is paired with unregistration on detach, so events arrive only while
        // the view is in a window. Because the subscriber is sticky, the latest device event
        // posted before attaching is delivered right after registering.
        registerEventBus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterEventBus();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_view_device_info;
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected void initAttrs(AttributeSet attrs) {
        copyButton = (TextView) findViewById(R.id.tv_copy);
        appVersionText = (TextView) findViewById(R.id.tv_app_version);
        phoneModelText = (TextView) findViewById(R.id.tv_phone_model);
        gamePadNameText = (TextView) findViewById(R.id.tv_game_pad_name);
        firmwareVersionText = (TextView) findViewById(R.id.tv_firmware_version);
        driverVersionText = (TextView) findViewById(R.id.tv_driver_version);
        systemVersionText = (TextView) findViewById(R.id.tv_system_version);
        gamePadMacText = (TextView) findViewById(R.id.tv_game_pad_mac);
        connectTypeText = (TextView) findViewById(R.id.tv_connect_type);

        copyButton.setOnClickListener(v -> copyDeviceInfo(v));
        // Strings.nullToEmpty keeps a missing value from appearing as "null" in the formatted row.
        appVersionText.setText(String.format(getContext().getString(R.string.app_version_), Strings.nullToEmpty(com.blankj.utilcode.util.AppUtils.getAppVersionName())));
        phoneModelText.setText(String.format(getContext().getString(R.string.phone_model_), Strings.nullToEmpty(com.blankj.utilcode.util.DeviceUtils.getModel())));
        systemVersionText.setText(String.format(getContext().getString(R.string.system_version_), Strings.nullToEmpty(com.blankj.utilcode.util.DeviceUtils.getSDKVersionName())));

        // The driver version and connect type rows are not set here; they keep their layout text
        // until an event arrives.
        gamePadNameText.setText(String.format(getContext().getString(R.string.game_pad_type_), Strings.nullToEmpty(UserManager.getInstance().getGamePadName())));
        firmwareVersionText.setText(String.format(getContext().getString(R.string.firmware_version_), Strings.nullToEmpty(UserManager.getInstance().getFirmwareVersion())));
        gamePadMacText.setText(String.format(getContext().getString(R.string.mac_address_), Strings.nullToEmpty(UserManager.getInstance().getMacAddress())));
    }

    private void copyDeviceInfo(View view) {
        List<String> infoList = new ArrayList<>();
        infoList.add(appVersionText.getText().toString());
        infoList.add(phoneModelText.getText().toString());
        infoList.add(gamePadNameText.getText().toString());
        infoList.add(firmwareVersionText.getText().toString());
        infoList.add(driverVersionText.getText().toString());
        infoList.add(systemVersionText.getText().toString());
        infoList.add(gamePadMacText.getText().toString());
        infoList.add(connectTypeText.getText().toString());
        // Example: the eight rows become one string with seven newline separators, in the order
        // added. The driver and connect type rows are included with whatever text they show at
        // that moment.
        String deviceInfoSRS = Joiner.on("\n").join(infoList);
        copyToClipboard(deviceInfoSRS);
        // The toast is shown even when copyToClipboard found no clipboard service.
        ToastUtils.show(getContext().getString(R.string.copy_already));
    }

    /**
     * Delivered on the main thread, so the TextViews can be changed directly. Dispatch is by
     * subtype, and any other BaseDeviceEvent is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BaseDeviceEvent event) {
        if(event instanceof BluetoothConnectStateEvent) {
            setBluetoothStateEvent((BluetoothConnectStateEvent) event);
        } else if(event instanceof DriverConnectEvent) {
            DriverConnectEvent connectEvent = (DriverConnectEvent) event;
            setDriverVersion(connectEvent.driverVersion);
        }
    }

    private void setBluetoothStateEvent(BluetoothConnectStateEvent event) {
        // Skips events that arrive before initAttrs has bound the views.
        if(gamePadNameText != null) {
            if(event.connected) {
                gamePadNameText.setText(String.format(getContext().getString(R.string.game_pad_type_), event.name));
                firmwareVersionText.setText(String.format(getContext().getString(R.string.firmware_version_), event.firmwareVersion));
                gamePadMacText.setText(String.format(getContext().getString(R.string.mac_address_), event.macAddress));
                // The connect type label depends on two flags: a system connection splits on
                // isTMode into two labels, and any other connection shows the app connect label.
                if(event.systemConnection) {
                    if(event.isTMode()) {
                        connectTypeText.setText(String.format(getContext().getString(R.string.connect_type_), getContext().getString(R.string.system_connect_t)));
                    } else {
                        connectTypeText.setText(String.format(getContext().getString(R.string.connect_type_), getContext().getString(R.string.system_connect)));
                    }
                } else {
                    connectTypeText.setText(String.format(getContext().getString(R.string.connect_type_), getContext().getString(R.string.app_connect)));
                }
            } else {
                // On disconnect only the connect type row is reset to its plain label; the name,
                // firmware and MAC rows keep their last values.
                connectTypeText.setText(R.string.connect_type);
            }
        }
    }

    public void setDriverVersion(int driverVersion) {
        if(driverVersionText != null) {
            // A value of zero or less is treated as no driver and shows the bare label. A positive
            // value is shown in the form produced by CfgValidator.formatVersion.
            if(driverVersion > 0) {
                driverVersionText.setText(String.format(getContext().getString(R.string.driver_version_), CfgValidator.formatVersion(driverVersion)));
            } else {
                driverVersionText.setText(R.string.driver_version);
            }
        }
    }

    /**
     * Static and based on the application context from Utils.getApp, so it can be called without a
     * view instance. It does nothing when the clipboard service is unavailable.
     */
    public static void copyToClipboard(CharSequence text) {
        ClipboardManager cm = (ClipboardManager) Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
        if(cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
