package com.tormeren.baseProvider;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * The device service as the app's screens see it ("/float/provider").
 */
public interface DeviceBaseProvider extends IProvider {

    void onAppStart(Activity activity);

    void shutdown(Context context);

    void sendRemoteAction(Context context, String action, String key, boolean value);

    void sendRemoteAction(Context context, String action, String key, String value);
}
