/*
 * Shows the connection guide for a device that is already bonded, under a toolbar titled with the
 * connect guide text. Tapping the cancel-match text opens the system Bluetooth settings screen.
 * The toolbar home item runs the activity back-press.
 */
package com.tormeren.device_manager.ui.device_connect;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.device_manager.R;

public class BondedConnectFragment extends BaseToolbarFragment {

    private TextView cancelMatchText;

    public static BondedConnectFragment newInstance() {
        return new BondedConnectFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_device_bonded_connect;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(R.string.connect_guide);
        cancelMatchText = findView(R.id.tv_cancel_match);
        cancelMatchText.setOnClickListener(this::openBluetoothSettings);
    }

    private void openBluetoothSettings(View view){
        // Starts the settings screen as an ordinary activity from this fragment, so this guide
        // stays on the back stack beneath it.
        startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // True is returned for every item, so all menu selections stop here; only home takes an
        // action.
        if (id == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }
}
