/*
 * Declares the three form-encoded POST calls made through a Retrofit client. Each path is relative
 * to the client's base URL, the params map becomes the form body, and the reply comes back as an
 * unparsed JsonElement for the caller to read.
 */
package com.fendaria.unitconverter.service;

import com.google.gson.JsonElement;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The app's web service: each call posts its form fields and answers with a JSON object. */
public interface ConverterApi {

    @FormUrlEncoded
    @POST("getAdsConfig")
    Call<JsonElement> getAdsConfig(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getCurrency")
    Call<JsonElement> getCurrency(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("contactUs")
    Call<JsonElement> contactUs(@FieldMap Map<String, String> params);
}
