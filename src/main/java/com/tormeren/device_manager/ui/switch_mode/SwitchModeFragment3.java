/*
 * Lets the user choose between two controller mapping modes (device "T" mapping and phone/driver
 * mapping), shows which is active, and reconnects the controller over Bluetooth after a switch. A
 * mode click checks Bluetooth and sends a switch action through a routed provider. After a fixed 2
 * s delay it records the new mode, redraws both option cards and starts the reconnect. The
 * reconnect removes the phone's bond with the device and checks the bond again; if it is still
 * bonded, Bluetooth is turned off and requested back on. Once unbonded, the provider is asked to
 * scan for 15 s. Sticky connection events supply the mode and device details, and reconnectState
 * decides how those events and onResume react; every timer runs on the fragment's handler.
 */
package com.tormeren.device_manager.ui.switch_mode;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.BluetoothHelper;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.widget.CommonDialog;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.BluetoothUtils;
import com.tormeren.cfg.CfgValidator;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothBondConnectEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.device_manager.R;

import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SwitchModeFragment3 extends BaseToolbarFragment
{
  private ImageView gamepadCheckView;
  private ImageView driverCheckView;
  private TextView gamepadModeTitleView;
  private TextView driverModeTitleView;
  private TextView deviceModeVersionView;
  private TextView driverModeVersionView;
  private View deviceMappingLayout;
  private View driverMappingLayout;
  private TextView questionView;
  /**
   * Obtained lazily by ensureBluetoothEnabled; stays null when the system Bluetooth service is
   * missing, in which case startReconnect only shows a not-supported toast.
   */
  private BluetoothAdapter bluetoothAdapter;
  // 1 = device (T) mapping mode, 2 = phone/driver mapping mode
  private int currentMode = 2;
  private boolean deviceSupportT = false;
  // 0 = idle, 1 = reconnecting after a mode switch, 2 = scanning for the device
  private int reconnectState = 0;
  /**
   * Firmware version, name and MAC address are copied from a connected-state event received while
   * idle; the bond lookups and firmware-update routes depend on them.
   */
  private String firmwareVersion;
  private String deviceName;
  private String deviceAddress;
  /**
   * Shared by the scan timeout and the bond events; the bond handler removes pending copies before
   * posting it again.
   */
  public Runnable timeoutTask = () -> onReconnectTimeout();
  /**
   * Kept as one final instance so removeCallbacks in requestEnableBluetooth and onActivityResult
   * can cancel the exact poll that was posted.
   */
  private final Runnable bluetoothPollTask = () -> waitForBluetoothEnabled();

  public SwitchModeFragment3()
  {
  }

  public static SwitchModeFragment3 newInstance()
  {
    SwitchModeFragment3 localSwitchModeFragment = new SwitchModeFragment3();
    return localSwitchModeFragment;
  }

  @Override
  protected int getLayoutId()
  {
    return R.layout.device_layout_fragment_device_switch_mapping_mode;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    initToolbar(view);
    this.titleView.setText(R.string.switch_mapping_mode);
    this.gamepadCheckView = ((ImageView)findView(R.id.iv_gamepad));
    this.gamepadModeTitleView = ((TextView)findView(R.id.tv_gamepad_mode_title));
    this.driverCheckView = ((ImageView)findView(R.id.iv_driver));
    this.driverModeTitleView = ((TextView)findView(R.id.tv_driver_mode_title));
    this.deviceModeVersionView = ((TextView)findView(R.id.tv_version_1));
    this.driverModeVersionView = ((TextView)findView(R.id.tv_version_2));
    // Device type 0 gets its own flash-play description text.
    if (BluetoothUtils.getDeviceType(this.deviceName) == 0)
    {
      TextView textView = (TextView)findView(R.id.tv_flash_play_desc);
      textView.setText(getString(R.string.flash_play_desc_for_wasp));
    }
    this.deviceMappingLayout = findView(R.id.ll_device_mapping);
    this.deviceMappingLayout.setOnClickListener(v -> onDeviceMappingClick(v));
    this.driverMappingLayout = findView(R.id.ll_driver_mapping);
    this.driverMappingLayout.setOnClickListener(v -> onDriverMappingClick(v));
    this.questionView = ((TextView)findView(R.id.tv_question));
    this.questionView.setOnClickListener(v -> openHelpPage(v));
    // The adapter is checked before registering, and registering a sticky subscriber delivers the
    // last connection event at once, which fills in mode and device details.
    ensureBluetoothEnabled();
    registerEventBus();
  }

  private void onDeviceMappingClick(View v)
  {
    // With Bluetooth off, the switch is refused and the system enable dialog is started with code
    // 11101; the answer arrives in onActivityResult.
    if (!BluetoothHelper.isBluetoothEnabled(getContext()))
    {
      ToastUtils.show(getString(R.string.please_open_bluetooth));
      BluetoothUtils.requestEnableBluetooth(getFragment(), 11101);
      return;
    }
    if (this.currentMode == 1)
    {
      ToastUtils.show(getString(R.string.already_device_mapping_mode));
      return;
    }
    // Device type 6 is refused outright, before T support is checked.
    if (BluetoothUtils.getDeviceType(this.deviceName) == 6)
    {
      ToastUtils.show(getString(R.string.current_device_not_support_t_mode));
      return;
    }
    // Without T support the user is offered a firmware update instead of a switch.
    if (!this.deviceSupportT)
    {
      showFirmwareUpdateDialog();
    }
    else
    {
      if (!CfgValidator.isPhoneCpuSupported())
      {
        ToastUtils.show(getString(R.string.phone_cpu_not_support_t_mode));
        return;
      }
      // The same action string is sent for both directions. Success is declared after a fixed 2000
      // ms without waiting for a reply from the device.
      DeviceBaseProvider deviceBaseProvider = (DeviceBaseProvider)ARouter.getInstance().build("/float/provider").navigation();
      deviceBaseProvider.sendAction(this.activity, "remote_action_switch_mode");
      showLoading(getString(R.string.mode_switching), false);
      getHandler().postDelayed(() -> onSwitchToTModeDone(), 2000L);
    }
  }

  private void onDriverMappingClick(View v)
  {
    if (!BluetoothHelper.isBluetoothEnabled(getContext()))
    {
      ToastUtils.show(getString(R.string.please_open_bluetooth));
      BluetoothUtils.requestEnableBluetooth(getFragment(), 11101);
      return;
    }
    if (this.currentMode == 2)
    {
      ToastUtils.show(getString(R.string.already_phone_mapping_mode));
      return;
    }
    // Unlike the device-mode path, there are no firmware or CPU checks when switching back to
    // driver mode.
    DeviceBaseProvider deviceBaseProvider = (DeviceBaseProvider)ARouter.getInstance().build("/float/provider").navigation();
    deviceBaseProvider.sendAction(this.activity, "remote_action_switch_mode");
    showLoading(getString(R.string.mode_switching), false);
    getHandler().postDelayed(() -> onSwitchToDriverModeDone(), 2000L);
  }

  /**
   * Static because it uses no fragment state; it opens the web route with a fixed help URL.
   */
  private static void openHelpPage(View v)
  {
    ARouter.getInstance().build("/web/main").withString("web_url", "http://data.gamepad.example/api/web/link?u=1536831576&hideTop=1").navigation();
  }

  private void showFirmwareUpdateDialog()
  {
    // The dialog cannot be cancelled by tapping outside it; confirm routes to the firmware update,
    // and cancel only dismisses the dialog.
    new CommonDialog.Builder().setTitle(getString(R.string.firmware_not_support)).setContent(getString(R.string.current_firmware_not_support_please_update)).setCancelText(getString(R.string.cancel)).setConfirmText(getString(R.string.update_firmware_now)).setCancelable(false).setConfirmListener(dialog -> this.goToFirmwareUpdate(dialog)).setCancelListener(android.support.v4.app.DialogFragment::dismiss).show(getFragmentManager(), "dialog_update_remind");
  }

  private void goToFirmwareUpdate(android.support.v4.app.DialogFragment dialog)
  {
    // A device that is still bonded goes to the remove-bond update screen, which also receives the
    // name and address. Otherwise it goes to the DFU scan screen. Both routes carry the device
    // type, firmware version and T support.
    boolean isBonded = BluetoothUtils.isDeviceBondedWithName(getActivityContext(), this.deviceName, this.deviceAddress);
    if (!isBonded)
    {
      ARouter.getInstance().build("/device/firmware_update_dfu_scan").withInt("type", BluetoothUtils.getDeviceType(this.deviceName)).withString("firmware_version", this.firmwareVersion).withBoolean("device_support_t", this.deviceSupportT).navigation();
    }
    else
    {
      ARouter.getInstance().build("/device/firmware_update_remove_bond").withInt("type", BluetoothUtils.getDeviceType(this.deviceName)).withString("device_name", this.deviceName).withString("device_address", this.deviceAddress).withString("firmware_version", this.firmwareVersion).withBoolean("device_support_t", this.deviceSupportT).navigation();
    }
    dialog.dismiss();
  }

  private void onSwitchToTModeDone()
  {
    dismissLoading();
    ToastUtils.show(getString(R.string.switch_successed));
    // The mode is stored before the reconnect starts, because onResume skips redrawing while
    // reconnectState is non-zero and relies on this value afterwards.
    this.currentMode = 1;
    applyTModeUi();
    startReconnect();
  }

  private void onSwitchToDriverModeDone()
  {
    dismissLoading();
    ToastUtils.show(getString(R.string.switch_successed));
    this.currentMode = 2;
    applyDriverModeUi();
    startReconnect();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // During a reconnect the UI already reflects the chosen mode, so it is not redrawn here.
    if (this.reconnectState == 0)
    {
      if (this.currentMode == 2)
      {
        applyDriverModeUi();
      }
      else
      {
        applyTModeUi();
      }
    }
  }

  /**
   * Highlights the device-mapping card and greys the driver card. Both version labels show the
   * same firmware string, and they are left unchanged when the version is null or empty.
   */
  private void applyTModeUi()
  {
    this.gamepadCheckView.setBackgroundResource(R.drawable.device_switch_checkbox_yes);
    this.gamepadModeTitleView.setTextColor(getResources().getColor(R.color.colorPrimary));
    this.deviceMappingLayout.setBackgroundResource(R.drawable.apex_bg_white_5_stroke_blue);
    this.driverCheckView.setBackgroundResource(R.drawable.device_switch_checkbox_no);
    this.driverModeTitleView.setTextColor(getResources().getColor(R.color.color_black_33));
    this.driverMappingLayout.setBackgroundResource(R.drawable.apex_bg_white_5_stroke_gray);
    if (!TextUtils.isEmpty(this.firmwareVersion))
    {
      this.deviceModeVersionView.setText(String.format(getString(R.string.device_firmware_version_), this.firmwareVersion));
      this.driverModeVersionView.setText(String.format(getString(R.string.device_firmware_version_), this.firmwareVersion));
    }
  }

  /**
   * Mirror of applyTModeUi, with the driver card highlighted.
   */
  private void applyDriverModeUi()
  {
    this.gamepadCheckView.setBackgroundResource(R.drawable.device_switch_checkbox_no);
    this.gamepadModeTitleView.setTextColor(getResources().getColor(R.color.color_black_33));
    this.deviceMappingLayout.setBackgroundResource(R.drawable.apex_bg_white_5_stroke_gray);
    this.driverCheckView.setBackgroundResource(R.drawable.device_switch_checkbox_yes);
    this.driverModeTitleView.setTextColor(getResources().getColor(R.color.colorPrimary));
    this.driverMappingLayout.setBackgroundResource(R.drawable.apex_bg_white_5_stroke_blue);
    if (!TextUtils.isEmpty(this.firmwareVersion))
    {
      this.deviceModeVersionView.setText(String.format(getString(R.string.device_firmware_version_), this.firmwareVersion));
      this.driverModeVersionView.setText(String.format(getString(R.string.device_firmware_version_), this.firmwareVersion));
    }
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Pairs with registerEventBus in onViewCreated so events are not delivered to a destroyed
    // view.
    unregisterEventBus();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home)
    {
      activityBackPressed();
    }
    // Returns true for every item, so no menu selection reaches other handlers.
    return true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Request code 11101 comes from the enable-Bluetooth request made by the mapping clicks;
    // success closes the page, refusal asks again. 11102 comes from the reconnect; refusal ends
    // the polling.
    if (requestCode == 11102)
    {
      if (resultCode != Activity.RESULT_OK)
      {
        // Cancelling the poll stops waitForBluetoothEnabled from rescheduling itself once the user
        // refuses.
        getHandler().removeCallbacks(this.bluetoothPollTask);
        onReconnectTimeout();
      }
      return;
    }
    if (requestCode == 11101)
    {
      if (resultCode == Activity.RESULT_OK)
      {
        this.activity.finish();
      }
      else
      {
        BluetoothUtils.requestEnableBluetooth(getFragment(), 11101);
        ToastUtils.show(getString(R.string.please_open_bluetooth));
      }
    }
  }

  /**
   * Handled on the main thread and sticky. A disconnect while idle closes the page, and a connect
   * while scanning cancels the timeout and closes it. A connect while idle adopts the reported
   * mode and device details. Connect-state events during state 1 are ignored, and an event that is
   * neither T nor driver mode keeps currentMode but still updates the details.
   */
  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onEvent(BaseDeviceEvent event)
  {
    if (event instanceof BluetoothConnectStateEvent)
    {
      BluetoothConnectStateEvent bluetoothConnectStateEvent = (BluetoothConnectStateEvent)event;
      if ((this.reconnectState == 0) && (!bluetoothConnectStateEvent.connected))
      {
        ToastUtils.show(getString(R.string.device_disconnect));
        this.activity.finish();
      }
      else if ((this.reconnectState == 2) && (bluetoothConnectStateEvent.connected))
      {
        ToastUtils.show(getString(R.string.device_connect_succ));
        getHandler().removeCallbacks(this.timeoutTask);
        this.activity.finish();
      }
      else if ((this.reconnectState == 0) && (bluetoothConnectStateEvent.connected))
      {
        if (bluetoothConnectStateEvent.isTMode())
        {
          this.currentMode = 1;
          applyTModeUi();
        }
        else if (bluetoothConnectStateEvent.isDriverMode())
        {
          this.currentMode = 2;
          applyDriverModeUi();
        }
        this.firmwareVersion = bluetoothConnectStateEvent.firmwareVersion;
        this.deviceName = bluetoothConnectStateEvent.name;
        this.deviceAddress = bluetoothConnectStateEvent.macAddress;
        this.deviceSupportT = bluetoothConnectStateEvent.supportTOrAutoDfu;
        LogHelper.logWithoutTag(bluetoothConnectStateEvent.toString());
      }
    }
    else if (event instanceof BluetoothBondConnectEvent)
    {
      BluetoothBondConnectEvent bondConnectEvent = (BluetoothBondConnectEvent)event;
      // Bond state 0 restarts a 10 s timeout with a connecting spinner. State 2 cancels any
      // pending copy and runs the timeout immediately, which shows the failure notice. Any other
      // state is ignored.
      if (bondConnectEvent.state == 0)
      {
        getHandler().removeCallbacks(this.timeoutTask);
        showLoading(getString(R.string.connecting), false);
        getHandler().postDelayed(this.timeoutTask, 10000L);
      }
      else if (bondConnectEvent.state == 2)
      {
        getHandler().removeCallbacks(this.timeoutTask);
        getHandler().post(this.timeoutTask);
      }
    }
  }

  /**
   * Common end of a failed attempt: closes the spinner and shows the failure toast.
   */
  private void onReconnectTimeout()
  {
    dismissLoading();
    ToastUtils.show(getString(R.string.connect_failed_notice));
  }

  /**
   * Caches the adapter on first use. The enable dialog is started with startActivity, not for a
   * result, so nothing comes back to onActivityResult from this call.
   */
  public void ensureBluetoothEnabled()
  {
    if (this.bluetoothAdapter == null)
    {
      BluetoothManager bluetoothManager = (BluetoothManager)this.activity.getSystemService("bluetooth");
      if (bluetoothManager == null)
      {
        return;
      }

      this.bluetoothAdapter = bluetoothManager.getAdapter();
    }

    if (this.bluetoothAdapter != null)
    {
      if (!this.bluetoothAdapter.isEnabled())
      {
        Intent turnOnIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivity(turnOnIntent);
        return;
      }
    }
  }

  // Returns -1 when Bluetooth is unavailable or off, 1 when the device is bonded, 0 otherwise
  public int checkDeviceBonded(String modelName, String mac)
  {
    // Stays -1 when the adapter is null. A null or empty paired set yields 0. A match needs both
    // address and name equal, so a paired device with the same MAC but another name still gives 0.
    byte result = -1;
    if ((this.bluetoothAdapter != null) && (!this.bluetoothAdapter.isEnabled()))
    {
      Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      this.activity.startActivity(enableIntent);
      return result;
    }
    else
    {
      if (this.bluetoothAdapter != null)
      {
        Set<BluetoothDevice> pairedDevices = this.bluetoothAdapter.getBondedDevices();
        result = 0;
        if (pairedDevices != null && pairedDevices.size() > 0)
        {
          for (BluetoothDevice bluetoothDevice : pairedDevices)
          {
            if ((bluetoothDevice != null) && TextUtils.equals(bluetoothDevice.getAddress(), mac) && TextUtils.equals(bluetoothDevice.getName(), modelName))
            {
              result = 1;
              break;
            }
          }
        }

        return result;
      }
      else
      {
        return result;
      }
    }
  }

  /**
   * Sets state 1 first, which mutes idle handling in onResume and onEvent. With Bluetooth on, it
   * removes the bond, then checks it after 1 s; with Bluetooth off, it requests enabling and
   * polls.
   */
  public void startReconnect()
  {
    this.reconnectState = 1;
    showLoading(getString(R.string.start_reconnecting), false);
    if (this.bluetoothAdapter != null)
    {
      if (this.bluetoothAdapter.isEnabled())
      {
        tryConnectBondedDevice(this.deviceName, this.deviceAddress);
        getHandler().postDelayed(() -> checkBondAndReconnect(), 1000L);
      }
      else
      {
        ToastUtils.show(getString(R.string.tips_turnon_bluetooth_try));
        requestEnableBluetooth();
      }
    }
    else
    {
      ToastUtils.show(getString(R.string.tips_not_support_bluetooth));
    }
  }

  /**
   * 0 means the bond is gone, so a second check is scheduled. 1 (still paired, e.g. removeBond
   * failed) or -1 turns Bluetooth off and back on.
   */
  private void checkBondAndReconnect()
  {
    int checkBondResult = checkDeviceBonded(this.deviceName, this.deviceAddress);
    if (checkBondResult == 0)
    {
      scheduleBondCheck();
    }
    else
    {
      disableBluetoothAndRetry();
    }
  }

  /**
   * Returns BluetoothUtils.removeBond for the first paired device whose address and name both
   * match. It returns false after launching the enable dialog when Bluetooth is off, or when
   * nothing matches.
   */
  public boolean tryConnectBondedDevice(String modelName, String mac)
  {
    if ((this.bluetoothAdapter != null) && (!this.bluetoothAdapter.isEnabled()))
    {
      Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      this.activity.startActivity(enableIntent);
      return false;
    }
    Set<BluetoothDevice> pairedDevices = this.bluetoothAdapter.getBondedDevices();
    if ((pairedDevices != null) && (pairedDevices.size() > 0))
    {
      for (BluetoothDevice bluetoothDevice : pairedDevices)
      {
        if ((bluetoothDevice != null) && TextUtils.equals(bluetoothDevice.getAddress(), mac) && TextUtils.equals(bluetoothDevice.getName(), modelName))
        {
          return BluetoothUtils.removeBond(bluetoothDevice);
        }
      }
    }
    return false;
  }

  public void disableBluetoothAndRetry()
  {
    disableBluetooth();
    // The enable request follows the disable after 1 s.
    getHandler().postDelayed(this::requestEnableBluetooth, 1000L);
  }

  public void disableBluetooth()
  {
    if (this.bluetoothAdapter != null)
    {
      this.bluetoothAdapter.disable();
      ToastUtils.show(getString(R.string.tips_bluetooth_closed));
    }
  }

  public void requestEnableBluetooth()
  {
    // Code 11102 routes a refusal to onActivityResult, which cancels polling and shows the failure
    // notice.
    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    startActivityForResult(enableIntent, 11102);
    // Polling the adapter state decides when to go on; a refused request ends the polling.
    getHandler().removeCallbacks(this.bluetoothPollTask);
    waitForBluetoothEnabled();
  }

  private void scheduleBondCheck()
  {
    getHandler().postDelayed(() -> verifyBondedThenScan(), 1000L);
  }

  /**
   * Second bond check before scanning. If the device is still bonded or Bluetooth is unavailable,
   * the scan is not started and the go_to_sys_cancel_match_and_reconnect prompt is shown instead.
   */
  private void verifyBondedThenScan()
  {
    dismissLoading();
    int result = checkDeviceBonded(this.deviceName, this.deviceAddress);
    Log.e("mode", "checkDeviceBonded3 result = " + result);
    if (result == 0)
    {
      startScanReconnect();
    }
    else
    {
      ToastUtils.show(getString(R.string.go_to_sys_cancel_match_and_reconnect));
    }
  }

  // Polls every second until Bluetooth is back on
  public void waitForBluetoothEnabled()
  {
    // Repeats the bond removal, but goes straight to scheduleBondCheck rather than
    // checkBondAndReconnect, so a still-bonded device does not trigger another off/on cycle.
    if (this.bluetoothAdapter.isEnabled())
    {
      ToastUtils.show(getString(R.string.tips_bluetooth_opened));
      tryConnectBondedDevice(this.deviceName, this.deviceAddress);
      scheduleBondCheck();
    }
    else
    {
      getHandler().postDelayed(this.bluetoothPollTask, 1000L);
    }
  }

  /**
   * State 2 makes the next connected event close the page. The provider is given a 15000 ms scan
   * limit, and the local timeout uses the same 15000 ms to report failure if no connection
   * arrives.
   */
  private void startScanReconnect()
  {
    this.reconnectState = 2;
    DeviceBaseProvider deviceBaseProvider = (DeviceBaseProvider)ARouter.getInstance().build("/float/provider").navigation();
    deviceBaseProvider.sendAction(this.activity, "device_scan_request_reconnect", "reconnect_scan_time_limit", 15000);
    showLoading(getString(R.string.start_scaning), false);
    getHandler().postDelayed(this.timeoutTask, 15000L);
  }
}
