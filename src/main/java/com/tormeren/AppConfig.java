package com.tormeren;

import android.app.Application;

/**
 * Holds the application and the server's base URL; ApiClient builds its Retrofit on that URL.
 */
public class AppConfig {

    /**
     * Created eagerly. baseUrl stays null until setBaseUrl, and both setters return this so they
     * chain.
     */
    private static final AppConfig instance = new AppConfig();

    private Application application;
    private String baseUrl;

    public static AppConfig getInstance() {
        return instance;
    }

    public AppConfig init(Application application) {
        this.application = application;
        return this;
    }

    public AppConfig setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Application getApplication() {
        return application;
    }
}
