/*
 * Fetches the client configuration for the clientId given at construction and keeps the first
 * successful result in memory. getConfiguration returns the cached ConfigurationDTO when there is
 * one. Otherwise it builds the URL with getConfigurationServiceUrl, asks the data source, stores
 * the DTO taken from the ConfigurationDataResponse and returns it. A failed call stores nothing,
 * so the next call asks the service again.
 */
package com.pelbetor.cordova.plugin.logic.managers;

import android.util.Log;

import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorIllegalStateException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceNoImplemented;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorErrorResponse;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorOkResponse;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.managers.responses.Meta;
import com.pelbetor.cordova.plugin.logic.rest.dto.configuration.ConfigurationDTO;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.configuration.ConfigurationDataSource;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.ConfigurationDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestResponse;

import java.text.MessageFormat;

public class ConfigurationManager {
    protected final String LOG_TAG = getClass().getSimpleName();
    private ConfigurationDataSource dataSource;
    private String clientId;
    private String urlBase;
    /**
     * Stays null until a request succeeds, and nothing in this class resets it, so a loaded
     * configuration lasts as long as this manager.
     */
    private ConfigurationDTO configurationDTO = null;

    public ConfigurationManager(ConfigurationDataSource dataSource, String urlBase, String clientId) {
        this.dataSource = dataSource;
        this.clientId = clientId;
        this.urlBase = urlBase;
    }

    public PelbetorResponse<ConfigurationDTO> getConfiguration() throws PelbetorIllegalStateException, PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException, PelbetorServiceNoImplemented {
        Log.d(LOG_TAG, "getConfiguration");

        // Cache hit: no request is made, and every call gets the same instance.
        if (configurationDTO != null){
            return new PelbetorOkResponse<>(configurationDTO);
        }

        PelbetorRestResponse pelbetorRestResponse = dataSource.getConfiguration((getConfigurationServiceUrl(clientId)));
        if (pelbetorRestResponse.isSuccess()) {
            ConfigurationDataResponse configurationDataResponse = (ConfigurationDataResponse) pelbetorRestResponse.getResponse();
            // If the response holds a null DTO, null is stored and returned as ok, and the next
            // call requests again.
            this.configurationDTO = configurationDataResponse.getConfigurationDTO();
            return new PelbetorOkResponse<>(this.configurationDTO);
        }
        Meta meta = Meta.createKO(pelbetorRestResponse.getErrorBody());
        return new PelbetorErrorResponse<>(meta);
    }

    public String getConfigurationServiceUrl(String partnerId) throws PelbetorIllegalStateException, PelbetorServiceNoImplemented {
        // MessageFormat puts partnerId in place of {0}, so a partnerId of abc gives
        // v1/clients/abc/config after urlBase. urlBase needs a trailing slash because concat adds
        // none.
        return urlBase.concat(MessageFormat.format("v1/clients/{0}/config", partnerId));
    }

}
