package com.pelbetor.cordova.plugin.logic.torlarel;

import com.pelbetor.cordova.plugin.videoroom.video.types.ConnectionFailType;

/**
 * Interface with methods to implement for connectivity to Stethoscope service
 */

public interface StethoConnectListener {

    /**
     * Reports connection progress; a failure carries its ConnectionFailType.
     */
    void onConnecting();

    void onConnected();

    void onConnectionFail(ConnectionFailType connectionFailType);

}
