/*
 * Declares one callback, onAuthLost, for signalling lost authentication to whoever implements it.
 */
package com.pelbetor.cordova.plugin.videoroom;

public interface TokenInterface {

    void onAuthLost();
}
