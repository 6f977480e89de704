/*
 * Retrofit endpoint that POSTs a form-encoded user_id field to a URL the caller gives. It returns
 * an RxJava Observable, so the request runs only once something subscribes.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.torlarel;

import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.TorlaRelTokenDataResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface TorlaRel2Services {
    // Asynchronous
    // POST
    // Token
    @FormUrlEncoded
    @POST
    Observable<TorlaRelTokenDataResponse> getTorlaRelToken(@Url String tokenLink, @Field("user_id") String userId);

}
