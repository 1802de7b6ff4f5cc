package com.tormeren.device_manager.ui.firmware_update;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The DFU service that FirmwareUpdateFragment starts through Nordic's DfuServiceInitiator.
 */
public class DfuService extends DfuBaseService {

    /**
     * Tapping the DFU progress notification opens FirmwareUpdateActivity.
     */
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return FirmwareUpdateActivity.class;
    }
}
