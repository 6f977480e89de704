package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.authentication;

import com.pelbetor.cordova.plugin.logic.rest.dto.authentication.TokenOAuthDTO;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit interface whose one method POSTs a form-encoded body to a URL supplied per call, asking
 * for JSON. It sends username, code, client_id and grant_type, and converts the reply to
 * TokenOAuthDTO.
 */
public interface AuthenticationServices {
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST
    Call<TokenOAuthDTO> getVerificationTokenOAuth(@Url String url,
            @Field("username") String username,
            @Field("code") String code,
            @Field("client_id") String clientId,
            @Field("grant_type") String grantType);
}
