/*
 * Retrofit GET endpoint whose whole URL is given at call time through @Url; it returns an
 * unexecuted Call for a data source to run.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.server_time;

import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.ServerTimeResponseData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ServerTimeServices {
    // GET
    // Server time
    @GET
    Call<ServerTimeResponseData> getServerTime(@Url String serverTimeLink);
}
