/*
 * Declares the Retrofit endpoints for reading device measurements by type, posting a new
 * measurement, downloading a raw file and reading the server clock. Each method returns a Call
 * that sends nothing until the caller runs execute or enqueue, and a Call runs only once, so a
 * retry needs clone. Every endpoint takes its address through @Url: a relative value is resolved
 * against the Retrofit base URL, and an absolute one replaces it.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.measurements;

import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.request.MeasureRequest;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.BloodPressureMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.ECGMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.MeasureResponseData;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.OtoscopeMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.OximetryMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.ServerTimeResponseData;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.TorlarelMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.StethoscopeMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.ValueMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.WeightMeasuresDataResponse;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface MeasurementsServices
{
    /**
     * The one-argument readers send the URL exactly as given, so any filter or page parameters
     * must already be in it. On a 2xx reply the JSON is decoded into the matching paged response
     * type. On any other status body() is null and the content is in errorBody instead.
     */
    @GET
    Call<ValueMeasuresDataResponse> getValueMeasures(@Url String url);
    @GET
    Call<WeightMeasuresDataResponse> getWeightMeasures(@Url String url);
    @GET
    Call<OtoscopeMeasuresDataResponse> getOtoscopeMeasures(@Url String url);
    @GET
    Call<TorlarelMeasuresDataResponse> getTorlarelMeasures(@Url String url);
    @GET
    Call<ECGMeasuresDataResponse> getECGMeasures(@Url String url);
    @GET
    Call<BloodPressureMeasuresDataResponse> getBloodPressureMeasures(@Url String url);
    @GET
    Call<OximetryMeasuresDataResponse> getOximetryMeasures(@Url String url);
    @GET
    Call<StethoscopeMeasuresDataResponse> getStethoscopeMeasures(@Url String url);
    /**
     * The filtered readers append user_id, limit and type[code] from their own arguments, then
     * every entry of parameters and of filtersOptions. A null user_id, limit or type_code is left
     * out of the query. A null map, or a null key or value inside one, makes Retrofit throw while
     * building the request. A key present in both maps is sent twice: page=2 in parameters and
     * page=3 in filtersOptions yields both. limit is text, so a caller passes "20" to get
     * limit=20.
     */
    @GET
    Call<ValueMeasuresDataResponse> getValueMeasures(@Url String url,
                                                     @Query("user_id") String user_id,
                                                     @Query("limit") String limit,
                                                     @Query("type[code]") String type_code,
                                                     @QueryMap HashMap<String, String> parameters,
                                                     @QueryMap HashMap<String, String> filtersOptions);
    @GET
    Call<WeightMeasuresDataResponse> getWeightMeasures(@Url String url,
                                                       @Query("user_id") String user_id,
                                                       @Query("limit") String limit,
                                                       @Query("type[code]") String type_code,
                                                       @QueryMap HashMap<String, String> parameters,
                                                       @QueryMap HashMap<String, String> filtersOptions);
    @GET
    Call<OtoscopeMeasuresDataResponse> getOtoscopeMeasures(@Url String url,
                                                           @Query("user_id") String user_id,
                                                           @Query("limit") String limit,
                                                           @Query("type[code]") String type_code,
                                                           @QueryMap HashMap<String, String> parameters,
                                                           @QueryMap HashMap<String, String> filtersOptions);
    @GET
    Call<TorlarelMeasuresDataResponse> getTorlarelMeasures(@Url String url,
                                                           @Query("user_id") String user_id,
                                                           @Query("limit") String limit,
                                                           @Query("type[code]") String type_code,
                                                           @QueryMap HashMap<String, String> parameters,
                                                           @QueryMap HashMap<String, String> filtersOptions);
    @GET
    Call<ECGMeasuresDataResponse> getECGMeasures(@Url String url,
                                                 @Query("user_id") String user_id,
                                                 @Query("limit") String limit,
                                                 @Query("type[code]") String type_code,
                                                 @QueryMap HashMap<String, String> parameters,
                                                 @QueryMap HashMap<String, String> filtersOptions);
    @GET
    Call<BloodPressureMeasuresDataResponse> getBloodPressureMeasures(@Url String url,
                                                                     @Query("user_id") String user_id,
                                                                     @Query("limit") String limit,
                                                                     @Query("type[code]") String type_code,
                                                                     @QueryMap HashMap<String, String> parameters,
                                                                     @QueryMap HashMap<String, String> filtersOptions);
    @GET
    Call<OximetryMeasuresDataResponse> getOximetryMeasures(@Url String url,
                                                           @Query("user_id") String user_id,
                                                           @Query("limit") String limit,
                                                           @Query("type[code]") String type_code,
                                                           @QueryMap HashMap<String, String> parameters,
                                                           @QueryMap HashMap<String, String> filtersOptions);
    @GET
    Call<StethoscopeMeasuresDataResponse> getStethoscopeMeasures(@Url String url,
                                                                 @Query("user_id") String user_id,
                                                                 @Query("limit") String limit,
                                                                 @Query("type[code]") String type_code,
                                                                 @QueryMap HashMap<String, String> parameters,
                                                                 @QueryMap HashMap<String, String> filtersOptions);
    /**
     * The JSON Content-Type header is fixed here, and the converter serializes body into the
     * request content. The reply's "data" object is read into MeasureResponseData.
     */
    @Headers("Content-Type: application/json")
    @POST
    Call<MeasureResponseData> addMeasure(@Url String url,
                                         @Body MeasureRequest body);

    @GET
    Call<ResponseBody> getFile(@Url String url);

    /**
     * The server clock arrives inside the "data" object. ServerTimeResponseData fails if that key
     * is missing.
     */
    @GET
    Call<ServerTimeResponseData> getServerTime(@Url String url);
}
