package com.pelbetor.cordova.plugin.logic.torlarel;

/**
 * Interface to notify a switch of echo mode
 *
 */

public interface StethoscopeEchoModeListener {

    /**
     * Receives the new echo mode as an integer.
     */
    void onEchoModeSwitch(int echoMode);

}
