/*
 * Exposes the server clock read from "data" as a Date.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses;

import com.pelbetor.cordova.plugin.logic.rest.dto.server.ServerTimeDTO;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ServerTimeResponseData
{
    @SerializedName("data")
    private ServerTimeDTO serverTime;

    /**
     * Needs "data" to have been present. If it was absent, serverTime is null and this throws
     * NullPointerException.
     */
    public Date getServerTime() {
        return serverTime.getTime();
    }

    public void setServerTime(ServerTimeDTO serverTime) {
        this.serverTime = serverTime;
    }
}
