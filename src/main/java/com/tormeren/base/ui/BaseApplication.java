/*
 * Application base that installs MultiDex as soon as the base context is attached. It registers
 * itself with HermesEventBus only once and unregisters on terminate.
 */
package com.tormeren.base.ui;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class BaseApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must run in attachBaseContext, before any class from a secondary dex file is
        // loaded.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterEventBus();
    }

    /**
     * The isRegistered check makes repeated calls register this subscriber only once.
     */
    public void registerEventBus() {
        if (!HermesEventBus.getDefault().isRegistered(this)) {
            HermesEventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        HermesEventBus.getDefault().unregister(this);
    }

}
