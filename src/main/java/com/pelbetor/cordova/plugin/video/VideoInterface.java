/*
 * Callbacks for call events: publisher connected, subscriber disconnected, ending with an error,
 * and the hangup button.
 */
package com.pelbetor.cordova.plugin.video;

public interface VideoInterface {

    void onPublisherConnected();
    void onSubscriberDisconnect();
    void onVideoCallEndWithError();
    void onHangupButtonPush();
}
