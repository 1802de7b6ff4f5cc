/*
 * Shows the final screen after a device connects, naming the device when one is known. setupViews
 * reads the name from the DeviceStateManager singleton and sets the title and the finish text.
 * Both the finish text and the toolbar home button close the host activity.
 */
package com.tormeren.device_manager.ui.device_connect.connect_new;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.cfg.DeviceStateManager;
import com.tormeren.device_manager.R;

/**
 * ================================================
 *
 * 连接成功的界面 对应的 Fragment
 *
 * ================================================
 */
public class ConnectSucceedFragment extends BaseToolbarFragment {

    private TextView nextView;
    private TextView deviceNameView;

    public static ConnectSucceedFragment newInstance() {
        return new ConnectSucceedFragment();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_connect_succeed;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);

        nextView = (TextView) findView(R.id.tv_next);
        deviceNameView = (TextView) findView(R.id.tv_device_name);
        setupViews();
    }
    private void setupViews() {
        titleView.setText(getString(R.string.connect_guide));
        String deviceName = DeviceStateManager.getInstance().deviceName;
        // A null or empty name falls back to the generic connect_success string.
        if (!TextUtils.isEmpty(deviceName)) {
            // The suffix is a fixed literal appended to the name rather than a string resource, so
            // it is not localized.
            deviceNameView.setText(deviceName+ "连接成功");
        } else {
            deviceNameView.setText(getString(R.string.connect_success));
        }

        nextView.setText(getString(R.string.finish));
        nextView.setOnClickListener(view -> onFinishClick(view));
    }

    private void onFinishClick(View view) {
        activity.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishes the activity instead of going back, so the earlier guide screens are not
            // shown again.
            activity.finish();
        }
        // Returns true for every item, so all menu selections are consumed.
        return true;
    }
}
