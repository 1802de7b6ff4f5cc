package com.tormeren.baseProvider;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * The main module's background work ("/main/provider").
 */
public interface MainBaseProvider extends IProvider {

    void start();

    /**
     * Tells the main module's work that the config has changed.
     */
    void notifyConfigChanged();
}
