/*
 * Builds the device-tips request for this phone's manufacturer and composes it with the shared
 * RxUtils scheduler transformer. It passes the request to the view without subscribing, so the
 * view's own subscription is what starts the call.
 */
package com.tormeren.device_manager.ui.device_manager;

import com.blankj.utilcode.util.DeviceUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.device_manager.DeviceApi;
import com.tormeren.net.ApiClient;

import io.reactivex.Observable;

public class DeviceManagerPresenter {
    private final DeviceManagerContract.View2 view;

    public DeviceManagerPresenter(DeviceManagerContract.View2 view) {
        this.view = view;
    }

    public void loadDeviceTips() {
        Observable deviceSpecialNotice =
                ApiClient.getInstance().getRetrofit()
                        .create(DeviceApi.class)
                        .getDeviceSpecialList("getDeviceTips", DeviceUtils.getManufacturer())
                        .compose(RxUtils.applyIo2MainSchedulers());

        view.loadSpecialNotes(deviceSpecialNotice);
    }
}
