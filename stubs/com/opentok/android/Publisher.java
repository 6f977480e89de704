package com.opentok.android;

import android.content.Context;

/**
 * Stand-in for the video service's camera publisher: a PublisherKit built with the project's own
 * capturer, the capture size and rate names the capturers read, and camera cycling through the
 * capturer when it can switch.
 */
public class Publisher extends PublisherKit {

    public enum CameraCaptureResolution {
        LOW,
        MEDIUM,
        HIGH
    }

    public enum CameraCaptureFrameRate {
        FPS_30,
        FPS_15,
        FPS_7,
        FPS_1
    }

    public static class Builder {
        private final Context context;
        private String name;
        private BaseVideoCapturer capturer;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder capturer(BaseVideoCapturer capturer) {
            this.capturer = capturer;
            return this;
        }

        public Publisher build() {
            return new Publisher(context, name, capturer);
        }
    }

    protected Publisher(Context context, String name, BaseVideoCapturer capturer) {
        super(context, name, capturer);
    }

    public void cycleCamera() {
        if (getCapturer() instanceof BaseVideoCapturer.CaptureSwitch) {
            ((BaseVideoCapturer.CaptureSwitch) getCapturer()).cycleCamera();
        }
    }
}
