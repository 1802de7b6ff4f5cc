/*
 * Retrofit interface for two form-encoded POST endpoints; each map entry is sent as a form field
 * and the response body comes back as a String.
 */
package com.tormeren.cfg;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ReportApi {
    @FormUrlEncoded
    @POST("/api/android/guidenew")
    Call<String> postGuide(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/api/appcount/manage")
    Call<String> postAppCount(@FieldMap Map<String, String> map);
}
