package com.alsatec.tools_privacyspacy.data.upload;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface UploadApi {
    @Headers({"Accept: application/json", "User-ID: 0",})
    @FormUrlEncoded
    @POST("/PrivateSystem/API/send/")
    Call<Void> uploadData(@Field("content") String json, @Field("action_type") int type);
}
