/*
 * Lets the user pick a device type from a two-column grid and start a firmware update scan for it.
 * The grid holds one select bean per entry of DeviceResources.DEVICE_NAMES. selectedIndex tracks
 * the single chosen row, with -1 meaning none. The update button opens DFUScanActivity with that
 * index. On the event bus, sticky connection-state events store data about the connected device,
 * and the update-success event closes the host activity. Bus registration lasts from onViewCreated
 * to onDestroyView.
 */
package com.tormeren.device_manager.ui.device_connect;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.data.bean.FirmwareUpdateSelectBean;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.data.event.UpdateFirmwareSuccessEvent;
import com.tormeren.device_manager.DeviceResources;
import com.tormeren.device_manager.R;
import com.tormeren.device_manager.ui.firmware_update.DFUScanActivity;
import com.tormeren.device_manager.ui.firmware_update.adapter.DeviceSelectAdapter;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrickFirmwareFragment extends BaseToolbarFragment {

    /**
     * Holds one bean per device name, in the same order as the adapter data, so an adapter
     * position is also an index into this list.
     */
    private List<FirmwareUpdateSelectBean> deviceItems;
    private DeviceSelectAdapter adapter;
    private RecyclerView deviceList;
    private Button updateButton;
    private TextView versionText;
    /**
     * -1 means nothing is picked. Otherwise this is the position of the only bean whose selected
     * flag is true.
     */
    private int selectedIndex = -1;
    private String deviceTypeName;
    private String connectedDeviceName;
    /**
     * Set from the latest connected BluetoothConnectStateEvent, and handed to DFUScanActivity by
     * the update button.
     */
    private boolean supportsTOrAutoDfu = false;
    private Runnable pendingTask;
    private LoadingDialog progressDialog;

    public static BrickFirmwareFragment newInstance() {
        return new BrickFirmwareFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_device_brick;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(R.string.firmware_update);
        deviceList = findView(R.id.rv_content);
        updateButton = findView(R.id.btn_star_update);
        versionText = findView(R.id.tv_version);

        List<Integer> devices = Ints.asList(DeviceResources.DEVICE_NAMES);
        // Ints.asList gives a List<Integer> view of the array, and Lists.transform maps it lazily,
        // calling the function again on each get. Copying into an ArrayList fixes the beans as
        // real objects, so later changes to their selected flag are kept.
        deviceItems = new ArrayList<>(Lists.transform(devices, BrickFirmwareFragment::createSelectBean));
        adapter = new DeviceSelectAdapter();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        deviceList.setLayoutManager(gridLayoutManager);
        deviceList.setHasFixedSize(true);
        deviceList.setAdapter(adapter);
        adapter.setNewData(deviceItems);
        adapter.setOnItemChildClickListener(this::onDeviceItemClick);

        setupListeners();
        registerEventBus();

    }

    /**
     * The bean id holds the device name value itself, and every bean starts unselected.
     */
    private static FirmwareUpdateSelectBean createSelectBean(Integer name) {
        FirmwareUpdateSelectBean bean = new FirmwareUpdateSelectBean();
        bean.id = name;
        bean.selected = false;
        return bean;
    }

    private void onDeviceItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Tapping the row that is already selected changes nothing. Example: with row 1 chosen,
        // tapping row 3 clears row 1, marks row 3, redraws both positions and leaves selectedIndex
        // at 3.
        if (selectedIndex == position) {
            return;
        }
        if (selectedIndex != -1) {
            deviceItems.get(selectedIndex).selected = false;
            // Passing the bean as a payload requests an update of only that row.
            this.adapter.notifyItemChanged(selectedIndex, deviceItems.get(selectedIndex));
        }
        deviceItems.get(position).selected = true;
        this.adapter.notifyItemChanged(position, deviceItems.get(position));
        selectedIndex = position;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Matches the registerEventBus call in onViewCreated, so a view that is created again
        // registers again without a double registration.
        unregisterEventBus();
    }

    private void setupListeners() {
        updateButton.setOnClickListener(this::onUpdateClick);
    }

    private void onUpdateClick(View view) {
        // The index passed on is the grid position, not the bean id.
        if (selectedIndex != -1) {

            DFUScanActivity.start(getContext(), selectedIndex, deviceTypeName, supportsTOrAutoDfu);

        } else {
            ToastUtils.show(getString(R.string.please_select_your_device_type_));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }

    /**
     * Because the event is sticky, a connection event posted before registration is delivered as
     * soon as registration happens. Delivery is on the main thread, so the UI handler calls below
     * run in order with view work.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BaseDeviceEvent event) {
        if (event instanceof BluetoothConnectStateEvent) {
            BluetoothConnectStateEvent connectStateEvent = (BluetoothConnectStateEvent) event;
            if (connectStateEvent.connected) {
                connectedDeviceName = connectStateEvent.name;
                supportsTOrAutoDfu = connectStateEvent.supportTOrAutoDfu;
                // When a task is waiting, it is removed from the UI handler and startUpdate is
                // posted to run one second later instead.
                if (pendingTask != null) {
                    getUiHandler().removeCallbacks(pendingTask);
                    getUiHandler().postDelayed(this::startUpdate, 1000L);
                }
            }
        }
    }

    /**
     * Closes any progress dialog first, then starts the scan for the chosen type with false as the
     * last argument. The button path passes the stored flag there instead.
     */
    private void startUpdate() {
        dismissProgress();
        if (selectedIndex != -1) {

            DFUScanActivity.start(getContext(), selectedIndex, deviceTypeName, false);

        }
    }

    /**
     * This event is sticky too, so a success event that was already posted closes the host
     * activity as soon as this fragment registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(UpdateFirmwareSuccessEvent event) {
        if (activity != null) {
            activity.finish();
        }
    }

    private void dismissProgress() {
        // Setting the field to null after dismissing makes any further call do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
