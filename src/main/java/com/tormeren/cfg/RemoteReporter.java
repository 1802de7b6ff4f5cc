/*
 * Sends fire-and-forget usage reports, posting the given string as the form field "data" to one of
 * two ReportApi endpoints. Each call builds a ReportApi proxy from the shared Retrofit instance
 * and enqueues the request asynchronously. The outcome is only logged, so callers get no result or
 * error back.
 */
package com.tormeren.cfg;

import android.util.Log;

import com.tormeren.net.ApiClient;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemoteReporter {

    public static void reportGuide(String actionTitle) {
        // For example, reportGuide("step1") posts data=step1 to the guide endpoint.
        Map<String, String> params = new HashMap<>();
        params.put("data", actionTitle);
        ReportApi request = ApiClient.getInstance().getRetrofit().create(ReportApi.class);
        Call<String> call = request.postGuide(params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit calls this for every HTTP status, error codes included; only transport
                // or conversion failures reach onFailure.
                Log.e("app_report", "onResponse");
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("app_report", "onFailure:" + t.getMessage());
            }
        });
    }

    public static void reportAppCount(String actionTitle) {
        Map<String, String> params = new HashMap<>();
        params.put("data", actionTitle);
        ReportApi request = ApiClient.getInstance().getRetrofit().create(ReportApi.class);
        Call<String> call = request.postAppCount(params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("app_report", "onResponse");
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("app_report", "onFailure:" + t.getMessage());
            }
        });
    }
}
