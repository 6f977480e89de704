/*
 * Unwraps the user object from "data". Gson writes the field directly, so the setter being named
 * setData rather than setUserData does not affect decoding.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses;

import com.pelbetor.cordova.plugin.logic.rest.dto.users.UserDataDTO;
import com.google.gson.annotations.SerializedName;

public class UserDataResponse
{
    @SerializedName("data")
    private UserDataDTO userData;

    public UserDataDTO getUserData() {
        return userData;
    }

    public void setData(UserDataDTO userData) {
        this.userData = userData;
    }
}
