package com.tormeren.cfg;

import java.util.Map;

import retrofit2.b.d;
import retrofit2.b.e;
import retrofit2.b.o;
import retrofit2.b_2;

public interface ReportApi {
    @e
    @o(a = "/api/android/guidenew")
    b_2<String> postGuide(@d Map<String, String> map);

    @e
    @o(a = "/api/appcount/manage")
    b_2<String> postAppCount(@d Map<String, String> map);
}
