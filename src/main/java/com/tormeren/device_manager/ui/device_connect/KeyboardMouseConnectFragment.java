/*
 * Walks the user through one keyboard-and-mouse connection step and shows the live state of two
 * USB ports. newInstance stores type and step in the arguments. onViewCreated reads them back,
 * fetches the matching GuideStep from DeviceResources and binds its title, description and image.
 * The fragment registers with the event bus only after the views are bound and unregisters in
 * onDestroyView, so sticky UsbStateEvent updates find the USB views in place. The finish text
 * closes the activity, and the question text opens a help page through an ARouter route.
 */
package com.tormeren.device_manager.ui.device_connect;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.GamepadPacketUtils;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.image.ImageLoader;
import com.tormeren.data.event.UsbStateEvent;
import com.tormeren.device_manager.DeviceResources;
import com.tormeren.device_manager.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ================================================
 * 键鼠连接过程 Fragment 指引过程
 *
 *
 * ================================================
 */

public class KeyboardMouseConnectFragment extends BaseToolbarFragment {


    private int type;
    private int step;



    private TextView actionView;
    private TextView stepNoticeView;
    private ImageView stepGifView;
    private LinearLayout usb1Layout;
    private TextView usb1StateView;
    private ImageView usb1Icon;
    private LinearLayout usb2Layout;
    private TextView usb2StateView;
    private ImageView usb2Icon;
    private TextView questionView;

    private TextView nextView;
    private GuideStep guideInfo;

    /**
     * The "type" and "step" keys must match the ones read back in onViewCreated.
     */
    public static KeyboardMouseConnectFragment newInstance(int type, int step) {
        KeyboardMouseConnectFragment fragment = new KeyboardMouseConnectFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("step", step);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_keyboard_mouse_connect_guide;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments, type and step stay 0 and createKeyboardMouseStep is called with 0 and
        // 0.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            step = getArguments().getInt("step");
        }

        initToolbar(view);
        titleView.setText(R.string.connect_keyboard_mouse);

        actionView = (TextView) findView(R.id.tv_action);
        stepNoticeView = (TextView) findView(R.id.tv_step_notice);
        stepGifView = (ImageView) findView(R.id.iv_step_gif);
        usb1Layout = (LinearLayout) findView(R.id.ll_state_usb_1);
        usb1StateView = (TextView) findView(R.id.tv_usb1_state);
        usb1Icon = (ImageView) findView(R.id.iv_state_usb_1);
        usb2Layout = (LinearLayout) findView(R.id.ll_state_usb_2);
        usb2StateView = (TextView) findView(R.id.tv_usb2_state);
        usb2Icon = (ImageView) findView(R.id.iv_state_usb_2);
        questionView = (TextView) findView(R.id.tv_connection_question);

        nextView = (TextView) findView(R.id.tv_next);

        // Must run before bindGuideContent, which reads titleRes, descRes and imageRes from
        // guideInfo.
        guideInfo = DeviceResources.createKeyboardMouseStep(type, step);
        bindGuideContent();
        // Registering delivers the last sticky UsbStateEvent at once, so it comes after
        // bindGuideContent; the event then overwrites the default disconnected texts instead of
        // being overwritten by them.
        registerEventBus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops events from reaching views that have been torn down.
        unregisterEventBus();
    }

    private void bindGuideContent() {
        actionView.setText(activity.getString(guideInfo.titleRes));
        stepNoticeView.setText(activity.getString(guideInfo.descRes));
        ImageLoader.getInstance().loadResource(this, stepGifView, guideInfo.imageRes);

        usb1Layout.setVisibility(View.VISIBLE);
        usb2Layout.setVisibility(View.VISIBLE);
        stepNoticeView.setVisibility(View.VISIBLE);
        questionView.setVisibility(View.VISIBLE);

        // Placeholder texts shown until the first UsbStateEvent arrives.
        usb1StateView.setText(R.string.usb1_disconnect);
        usb2StateView.setText(R.string.usb2_disconnect);

        questionView.setOnClickListener(view -> openConnectionHelp(view));
        nextView.setText(R.string.finish);
        nextView.setOnClickListener(view -> onFinishClick(view));
    }

    /**
     * Opens the help page through the "/web/main" route, handing the address over in the "web_url"
     * extra.
     */
    private static void openConnectionHelp(View view) {
        ARouter.getInstance().build("/web/main")
                .withString("web_url", "http://data.vendor.example/api/web/link?u=1522311366&hideTop=1")
                .navigation();
    }

    private void onFinishClick(View view) {
        // Ends the whole host activity, not just this fragment.
        activity.finish();
    }

    /**
     * Being sticky, the handler also receives the most recent UsbStateEvent posted before
     * registration; main thread mode keeps the view updates on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(UsbStateEvent event) {
        if (event != null) {
            int usbState = event.usbState;
            updateUsbState(usbState);
        }
    }

    private void updateUsbState(int usbState) {
        // Both ports are read from the same usbState value: USB1 from the bit hasBit2 tests and
        // USB2 from hasBit6, with wording from getLeftStatusText and getRightStatusText
        // respectively.
        boolean usb1Connected = GamepadPacketUtils.hasBit2(usbState);
        usb1Icon.setImageResource(usb1Connected ? R.drawable.device_ic_success : R.drawable.device_ic_failed);
        // The status string resource is resolved first and then inserted into the usb0_ format
        // string.
        usb1StateView.setText(String.format(getString(R.string.usb0_), getString(GamepadPacketUtils.getLeftStatusText(usbState))));

        boolean usb2Connected = GamepadPacketUtils.hasBit6(usbState);
        usb2Icon.setImageResource(usb2Connected ? R.drawable.device_ic_success : R.drawable.device_ic_failed);
        usb2StateView.setText(String.format(getString(R.string.usb1_), getString(GamepadPacketUtils.getRightStatusText(usbState))));
    }
}
