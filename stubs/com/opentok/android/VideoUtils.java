package com.opentok.android;

/**
 * Stand-in for the video service's VideoUtils (the service's SDK is not served): only the Size
 * holder the capturers use.
 */
public class VideoUtils {

    public static class Size {
        public int width;
        public int height;

        public Size() {
        }

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
