package com.tormeren.device_manager.ui.device_connect;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * The connect guide's "brick firmware" entry: the same model picker as the first-connect host.
 */
@Route(path = "/device/firmware_update_brick")
public class FirmwareBrickActivity extends FirstConnectActivity {
}
