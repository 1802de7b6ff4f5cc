package com.tormeren.main.manager;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.api.ConfigManager;
import com.tormeren.baseProvider.MainBaseProvider;
import com.tormeren.main.service.GameScanIntentService;

/**
 * What the main module does for the others: scan the installed games once the app may read
 * storage, and let the device service reload a game's config after one was saved.
 */
@Route(path = "/main/provider")
public class MainProvider implements MainBaseProvider {
    /**
     * This is set by init, and start and notifyConfigChanged both use it, so init has to run
     * before either of them.
     */
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        GameScanIntentService.start(context);
    }

    @Override
    public void notifyConfigChanged() {
        // The game config is reloaded through the context passed to init.
        ConfigManager.refreshGameConfig(context);
    }
}
