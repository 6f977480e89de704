/*
 * Unwraps the "data" envelope of a token reply into a TorlaRelTokenDTO, which stays null when the
 * key is absent.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses;

import com.google.gson.annotations.SerializedName;

public class TorlaRelTokenDataResponse
{
    @SerializedName("data")
    private TorlaRelTokenDTO torlaRelTokenResponse;

    public TorlaRelTokenDTO getTorlaRelTokenResponse() {
        return torlaRelTokenResponse;
    }

    public void setTorlaRelTokenResponse(TorlaRelTokenDTO torlaRelTokenResponse) {
        this.torlaRelTokenResponse = torlaRelTokenResponse;
    }
}
