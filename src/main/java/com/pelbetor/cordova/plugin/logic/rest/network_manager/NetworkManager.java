package com.pelbetor.cordova.plugin.logic.rest.network_manager;

import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;

public interface NetworkManager {
    boolean checkWifi() throws PelbetorNetworkException;
    /**
     * Failure is reported only by throwing PelbetorNetworkException; there is no return value.
     */
    void checkConnectivity() throws PelbetorNetworkException;
}
