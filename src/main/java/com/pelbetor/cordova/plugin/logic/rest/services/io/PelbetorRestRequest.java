/*
 * Pairs a Retrofit call with the class of its expected response body; RestExecutor takes the call
 * from getRetrofitCall and executes it.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.io;

import retrofit2.Call;

/**
 * Class that set the request needed
 */

public class PelbetorRestRequest<T> {

    protected Class<T> tClass;
    protected Call<T> retrofitCall;

    public static <T> PelbetorRestRequest<T> create(Call<T> retrofitCall, Class<T> tClass) {
        return new PelbetorRestRequest<>(retrofitCall,tClass);
    }

    /**
     * Private, so instances come only from create.
     */
    private PelbetorRestRequest(Call<T> retrofitCall, Class<T> tClass) {
        this.retrofitCall = retrofitCall;
        this.tClass = tClass;
    }

    public Call<T> getRetrofitCall() {
        return retrofitCall;
    }

    public Class<T> getResponseClass() {
        return tClass;
    }

}
