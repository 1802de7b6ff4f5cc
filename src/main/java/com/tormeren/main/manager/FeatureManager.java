package com.tormeren.main.manager;

import android.app.Application;

/**
 * The main process attaches the application here when it starts and detaches it when it ends.
 */
public class FeatureManager {

    /**
     * Created eagerly, so there is one per process, ready before any attach.
     */
    private static final FeatureManager instance = new FeatureManager();

    private Application application;

    public static FeatureManager getInstance() {
        return instance;
    }

    public void attach(Application application) {
        this.application = application;
    }

    public void detach(Application application) {
        // Only the application that attached can clear the field. Detaching another one leaves it
        // as it is.
        if (this.application == application) {
            this.application = null;
        }
    }
}
