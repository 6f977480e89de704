/*
 * Wraps the configuration object the server returns under "data". Gson fills the field directly,
 * without calling the setter.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses;

import com.pelbetor.cordova.plugin.logic.rest.dto.configuration.ConfigurationDTO;
import com.google.gson.annotations.SerializedName;

public class ConfigurationDataResponse
{
    /**
     * Null when the reply has no "data" key.
     */
    @SerializedName("data")
    private ConfigurationDTO configurationDTO;

    public ConfigurationDTO getConfigurationDTO() {
        return configurationDTO;
    }

    public void setConfigurationDTO(ConfigurationDTO configurationDTO) {
        this.configurationDTO = configurationDTO;
    }
}
