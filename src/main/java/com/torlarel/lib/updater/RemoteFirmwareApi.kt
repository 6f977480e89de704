/*
 * Retrofit endpoint that builds the firmware URL from the hardware, firmware and app versions plus
 * a device id as path segments, and returns a String Call.
 */
package com.torlarel.lib.updater

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface RemoteFirmwareApi {
    @GET("/firmware/{hardwareVersion}/{firmwareVersion}/{appVersion}/{deviceId}")
    fun getFirmware(
        @Path("hardwareVersion") hardwareVersion: String,
        @Path("firmwareVersion") firmwareVersion: String,
        @Path("appVersion") appVersion: String,
        @Path("deviceId") deviceId: String
    ) : Call<String>
}
