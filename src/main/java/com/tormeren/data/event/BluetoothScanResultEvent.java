/*
 * Device event holding a ScanResult list, which starts empty rather than null, plus a single
 * boolean flag.
 */
package com.tormeren.data.event;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class BluetoothScanResultEvent extends BaseDeviceEvent {

    /*扫描结果 */
    public List<ScanResult> mScanResultList = new ArrayList<>();

    public boolean mScanDeviceShineSlow;
}
