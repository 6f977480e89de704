/*
 * Delegate contract for measurement. The video code passes it the OpenTok Session and credentials,
 * reports connection state and camera information, forwards Android permission and activity
 * results, and passes on each incoming signal string.
 */
package com.pelbetor.cordova.plugin.video;

import android.content.Intent;

import com.opentok.android.Session;

public interface VideoMeasurementInterface {
    void checkPermisions();
    void setSession(Session session);
    void setCredentials(String sessionId, long timestamp);
    void sendCamerasInfo(boolean numCameras);
    void loadViewData();
    void setSessionConnected(boolean value);
    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void sendCameraChangedFail();
    void onSignalReceived(String signal);
}
