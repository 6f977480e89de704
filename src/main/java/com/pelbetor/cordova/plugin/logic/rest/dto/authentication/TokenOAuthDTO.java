package com.pelbetor.cordova.plugin.logic.rest.dto.authentication;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the OAuth token endpoint, not wrapped in "data".
 */
public class TokenOAuthDTO {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("expires_in")
    private Long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }
}
