/*
 * Declares the callback that a device-manager screen implements so its presenter can hand it the
 * special-notes request before anything has subscribed to it.
 */
package com.tormeren.device_manager.ui.device_manager;

import com.tormeren.data.bean.DeviceSpecialBeanList;
import com.tormeren.net.BaseResponse;

import io.reactivex.Observable;

public class DeviceManagerContract {
    public interface View2 {
        void loadSpecialNotes(Observable<BaseResponse<DeviceSpecialBeanList>> deviceSpecialNotice);
    }
}
