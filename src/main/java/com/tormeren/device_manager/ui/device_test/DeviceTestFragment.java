package com.tormeren.device_manager.ui.device_test;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;

import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.device_manager.R;

/**
 * The key test page: a toolbar over the test view that fits the device type (the half view for
 * type 0, the half gamepad that the service always puts in mode 2; the full gamepad view otherwise).
 */
public class DeviceTestFragment extends BaseToolbarFragment {

    public static DeviceTestFragment newInstance(int deviceType) {
        DeviceTestFragment fragment = new DeviceTestFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("device_type", deviceType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_device_test;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(R.string.key_test);
        // Skip when a child test fragment already exists, as after recreation restores it, so a
        // second one is never added.
        if (getChildFragmentManager().findFragmentById(R.id.fl_test_container) == null) {
            // Missing arguments or key give -1, which selects the full gamepad view.
            int deviceType = getArguments() != null ? getArguments().getInt("device_type", -1) : -1;
            Fragment test = deviceType == 0 ? GamepadHalfTestFragment.newInstance() : GamepadTestFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.fl_test_container, test).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        // Returns true for every item, so no other handler sees menu selections.
        return true;
    }
}
