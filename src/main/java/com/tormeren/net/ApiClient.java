package com.tormeren.net;

import com.google.gson.Gson;
import com.tormeren.AppConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client (OkHttp, Gson, RxJava 2) on AppConfig's base URL. It is rebuilt when
 * that URL changes.
 */
public class ApiClient {

    private static ApiClient instance;

    private final Gson gson = new Gson();
    /**
     * Every request passes through onBaseUrl, so the base URL is read per request rather than when
     * the client is built.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(onBaseUrl(chain.request().url())).build()))
            .build();
    private Retrofit retrofit;

    /**
     * This only creates the instance early.
     */
    public static synchronized void init() {
        getInstance();
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public synchronized Retrofit getRetrofit() {
        String baseUrl = AppConfig.getInstance().getBaseUrl();
        // Retrofit is rebuilt whenever the configured base URL text differs from the current one.
        // The OkHttp client and Gson are shared across rebuilds.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * The absolute urls of the Retrofit interfaces (the strategy and data servers) go to the
     * base URL's server too, so that one setting points the app at one server.
     */
    private static HttpUrl onBaseUrl(HttpUrl url) {
        // A null base URL becomes "null", which doesn't parse, so urls then pass through
        // unchanged.
        HttpUrl base = HttpUrl.parse(String.valueOf(AppConfig.getInstance().getBaseUrl()));
        // Only hosts ending in .example are redirected. Scheme, host and port come from the base,
        // while path and query stay.
        return base == null || !url.host().endsWith(".example") ? url
                : url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    public Gson getGson() {

        return gson;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
