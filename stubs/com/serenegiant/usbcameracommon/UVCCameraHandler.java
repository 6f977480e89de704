/* Stand-in for the UVC camera library (com.serenegiant, not served by Maven Central): the camera
 * handler the callers create; see AbstractUVCCameraHandler. */
package com.serenegiant.usbcameracommon;

import android.app.Activity;

import com.serenegiant.widget.UVCCameraTextureView;

public class UVCCameraHandler extends AbstractUVCCameraHandler {

    private UVCCameraHandler(int width, int height) {
        super(width, height);
    }

    /**
     * A handler whose frames are width x height. The stand-in draws into no view, records nothing
     * and always gives NV21 frames, so cameraView, encoderType and format change nothing.
     */
    public static UVCCameraHandler createHandler(Activity activity, UVCCameraTextureView cameraView,
                                                 int encoderType, int width, int height, int format) {
        return new UVCCameraHandler(width, height);
    }
}
