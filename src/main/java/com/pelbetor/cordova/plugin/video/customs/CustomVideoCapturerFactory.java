/*
 * Builds a capturer from an activity, a resolution, a frame rate and a USB callback. Both branches
 * return a CustomVideoCapturerCamera, so the result is the same on API level Q and above as below
 * it.
 */
package com.pelbetor.cordova.plugin.video.customs;

import android.app.Activity;
import android.os.Build;

import com.opentok.android.Publisher;

public class CustomVideoCapturerFactory {
    public static CustomVideoCapturer get(Activity context, Publisher.CameraCaptureResolution resolution, Publisher.CameraCaptureFrameRate frameRate, CustomVideoCapturer.Callback callback) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return new CustomVideoCapturerCamera(context, resolution, frameRate, callback);

        return new CustomVideoCapturerCamera(context, resolution, frameRate, callback);
    }
}
