/*
 * Middle screen of the activation flow. It shows connection instructions and an animation chosen
 * by device type, and its Next button asks the host through OnStepActionListener to move to step
 * 2. The host activity must implement that interface because onAttach casts the context to it. A
 * sticky driver event with the connected flag set finishes the host activity, whether that event
 * was posted before or after this screen registered.
 */
package com.tormeren.device_manager.ui.device_active;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.DriverConnectEvent;
import com.tormeren.device_manager.R;
import com.tormeren.image.ImageLoader;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectGuideFragment extends BaseToolbarFragment {

    /**
     * Step numbers follow DeviceActiveActivity.navigateStep, where 0, 1 and 2 each select a screen
     * and any other value does nothing.
     */
    public interface OnStepActionListener {
        void navigateStep(int step, int deviceType);
    }

    private Button nextTv;

    private ImageView gifIv;

    private TextView titleTv;
    private TextView descRightTv;
    private TextView descErrorTv;

    /**
     * Set in onAttach and used only by the Next button.
     */
    private OnStepActionListener listener;

    /**
     * Read from the "device_type" argument and passed on unchanged to the next step.
     */
    private int deviceType;

    public static ConnectGuideFragment newInstance(int type) {
        ConnectGuideFragment fragment = new ConnectGuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("device_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement OnStepActionListener.
        // DeviceActiveActivity implements it.
        listener = (OnStepActionListener) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_fly_active_2;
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
        // onEvent touches no view, so registering before findView is called does not matter here.
        registerEventBus();
        if (getArguments() != null) {
            deviceType = getArguments().getInt("device_type", 3);
        }
        gifIv = findView(R.id.iv_notice);
        nextTv = findView(R.id.btn_next);
        titleTv = findView(R.id.tv_desc_title);
        descRightTv = findView(R.id.tv_desc_right);
        descErrorTv = findView(R.id.tv_desc_error);
        nextTv.setOnClickListener(this::onNextClicked);
        if (deviceType == 1) {
            titleView.setText(getString(R.string.wee_active));
            titleTv.setText(getString(R.string.connect_device));
            descRightTv.setText(getString(R.string.use_and_connect_phone));
            // The three specific types have no error notice, so the text is emptied; only the
            // generic branch fills it.
            descErrorTv.setText("");
            ImageLoader.getInstance().loadResource(this, gifIv, R.drawable.device_gif_wee_active_second);
        } else if (deviceType == 2) {
            titleView.setText(getString(R.string.q1_active));
            titleTv.setText(getString(R.string.connect_q1_device));
            descRightTv.setText(getString(R.string.connect_q1_phone_device));
            descErrorTv.setText("");
            ImageLoader.getInstance().loadResource(this, gifIv, R.drawable.device_gif_q1_active_second);
        } else if(deviceType == 4) {
            titleView.setText(R.string.d1_active);
            titleTv.setText(R.string.connect_keyborad);
            descRightTv.setText(R.string.change_d1_to_pc_mode_and_connect_with_phone);
            descErrorTv.setText("");
            ImageLoader.getInstance().loadResource(this, gifIv, R.drawable.device_gif_d1_active);
        } else {
            titleView.setText(R.string.xiao_you_active);
            titleTv.setText(getString(R.string.charge_xiao_you));
            descRightTv.setText(getString(R.string.xiao_you_usage_notice));
            descErrorTv.setText(getString(R.string.xiao_you_inactive_notice));
            ImageLoader.getInstance().loadResource(this, gifIv, R.drawable.device_gif_xiao_you_active);
        }
    }

    private void onNextClicked(View v) {
        // Makes the host replace this screen with ActiveSuccessFragment for the same device type.
        listener.navigateStep(2, deviceType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy rather than together with the view. This works because the
        // handler needs only the activity, not the views.
        unregisterEventBus();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True is returned for every item, so each one is consumed even when only home is acted
        // on.
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BaseDeviceEvent event) {
        if (event instanceof DriverConnectEvent) {
            // Only a true flag closes the flow; a false event is ignored here, while
            // ActiveSuccessFragment displays it.
            if (((DriverConnectEvent) event).connectByDriver) {
                activity.finish();
            }
        }
    }
}
