package com.tormeren.cfg;

import android.util.Log;

import com.tormeren.net.RetrofitManager;

import java.util.HashMap;
import java.util.Map;

import retrofit2.b_2;
import retrofit2.d;
import retrofit2.l;

public class RemoteReporter {

    public static void reportGuide(String actionTitle) {
        Map<String, String> params = new HashMap<>();
        params.put("data", "title");
        ReportApi request = RetrofitManager.getInstance().getRetrofit().a(ReportApi.class);
        b_2<String> call = request.postGuide(params);
        call.a(new d<String>() {
            @Override
            public void a(b_2<String> call, l<String> response) {
                Log.e("app_report", "onResponse");
            }
            @Override
            public void a(b_2<String> call, Throwable t) {
                Log.e("app_report", "onFailure:" + t.getMessage());
            }
        });
    }

    public static void reportAppCount(String actionTitle) {
        Map<String, String> params = new HashMap<>();
        params.put("data", "title");
        ReportApi request = RetrofitManager.getInstance().getRetrofit().a(ReportApi.class);
        b_2<String> call = request.postAppCount(params);
        call.a(new d<String>() {
            @Override
            public void a(b_2<String> call, l<String> response) {
                Log.e("app_report", "onResponse");
            }
            @Override
            public void a(b_2<String> call, Throwable t) {
                Log.e("app_report", "onFailure:" + t.getMessage());
            }
        });
    }
}
