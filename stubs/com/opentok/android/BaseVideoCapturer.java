package com.opentok.android;

/**
 * Stand-in for the video service's capturer base: the project's capturers extend it, the publisher
 * starts and stops them, and every frame they provide goes to the publisher that uses them
 * (PublisherKit.getFrameCount, getLastFrame). Frames provided while no publisher uses the
 * capturer are dropped.
 */
public abstract class BaseVideoCapturer {

    /** What the capturer delivers; format is the capturer's own code, passed with each frame. */
    public static class CaptureSettings {
        public int width;
        public int height;
        public int fps;
        public int format;
        public int expectedDelay;
    }

    /** A capturer that can change between cameras. */
    public interface CaptureSwitch {
        void cycleCamera();
        int getCameraIndex();
        void swapCamera(int cameraIndex);
    }

    volatile PublisherKit publisher;

    public abstract void init();
    public abstract int startCapture();
    public abstract int stopCapture();
    public abstract void destroy();
    public abstract boolean isCaptureStarted();
    public abstract CaptureSettings getCaptureSettings();
    public abstract void onPause();
    public abstract void onResume();

    public void provideByteArrayFrame(byte[] data, int format, int width, int height, int rotation, boolean mirror) {
        provideByteArrayFrame(data, format, width, height, rotation, mirror, null);
    }

    public void provideByteArrayFrame(byte[] data, int format, int width, int height, int rotation, boolean mirror, byte[] metadata) {
        PublisherKit target = publisher;
        if (target != null) {
            target.frame(new PublisherKit.Frame(format, width, height, rotation, mirror, data.clone(), null,
                    metadata == null ? null : metadata.clone()));
        }
    }

    public void provideIntArrayFrame(int[] data, int format, int width, int height, int rotation, boolean mirror) {
        PublisherKit target = publisher;
        if (target != null) {
            target.frame(new PublisherKit.Frame(format, width, height, rotation, mirror, null, data.clone(), null));
        }
    }
}
