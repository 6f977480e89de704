/*
 * Abstract OpenTok capturer that adds camera switching and a USB device count to
 * BaseVideoCapturer. It starts with front index 0, rear index 1 and USB index 10, and holds a
 * Callback for USB attach, connect, detach and cancel events.
 */
package com.pelbetor.cordova.plugin.video.customs;

import com.opentok.android.BaseVideoCapturer;

public abstract class CustomVideoCapturer extends BaseVideoCapturer {
    protected int frontCameraIndex = 0;
    protected int rearCameraIndex = 1;
    protected static int USB_CAMERA_INDEX = 10;
    protected Callback callback;

    public interface Callback {
        void onAttachUSBDevice();
        void onConnectUSBDevice();
        void onDettachUSBDevice();
        void onCancelUSBDevice();
    }

    public abstract int changeFrontCamera();
    public abstract void changeCamera();
    public abstract void cycleCamera();
    public abstract int getUsbDeviceCount();
}
