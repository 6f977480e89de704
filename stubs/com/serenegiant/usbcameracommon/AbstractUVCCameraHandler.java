/* Stand-in for the UVC camera library (com.serenegiant, not served by Maven Central): opens a
 * connected USB camera and, while previewing, hands the camera's frames (FakeUvcCamera's image as
 * NV21 at the handler's size, 15 a second on the main thread) to the callbacks. A frame the camera
 * can't give arrives as onPreviewError. No recording, no drawing into the preview surface. */
package com.serenegiant.usbcameracommon;

import android.os.Handler;
import android.os.Looper;

import com.serenegiant.usb.FakeUvcCamera;
import com.serenegiant.usb.IPreviewCallback;
import com.serenegiant.usb.USBMonitor;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractUVCCameraHandler implements IPreviewCallback {
    /** The preview error code for a frame the camera has no image for. */
    public static final int ERROR_NO_IMAGE = 1;
    private static final long FRAME_INTERVAL_MS = 1000 / 15;

    public interface CameraCallback {
        void onOpen();

        void onClose();

        void onStartPreview();

        void onStopPreview();

        void onStartVideoRecording();

        void onStopVideoRecording(String path);

        void onError(Exception e);

        void onPreviewFrame(ByteBuffer frame);

        void onPreviewError(int errorId);
    }

    private final int width;
    private final int height;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CameraCallback> callbacks = new CopyOnWriteArrayList<>();
    private USBMonitor.UsbControlBlock ctrlBlock;
    private boolean previewing = false;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (!previewing) {
                return;
            }
            byte[] frame = FakeUvcCamera.getFrameNV21(width, height);
            if (frame != null) {
                onFrame(ByteBuffer.wrap(frame));
            } else {
                onError(ERROR_NO_IMAGE);
            }
            handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    protected AbstractUVCCameraHandler(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void addCallback(CameraCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    /** Opens the camera of a connected device; without one the callbacks get onError. */
    public void open(USBMonitor.UsbControlBlock ctrlBlock) {
        if (ctrlBlock == null) {
            for (CameraCallback callback : callbacks) {
                callback.onError(new IllegalStateException("no connected USB camera"));
            }
            return;
        }
        this.ctrlBlock = ctrlBlock;
        for (CameraCallback callback : callbacks) {
            callback.onOpen();
        }
    }

    /** Starts the frames of an open camera; surface is where a real camera would show them. */
    public void startPreview(Object surface) {
        if (ctrlBlock == null || previewing) {
            return;
        }
        previewing = true;
        for (CameraCallback callback : callbacks) {
            callback.onStartPreview();
        }
        handler.post(frameTask);
    }

    public void removeCallback(CameraCallback callback) {
        callbacks.remove(callback);
    }

    /** Stops the frames; the camera stays open. */
    public void stopPreview() {
        if (previewing) {
            previewing = false;
            handler.removeCallbacks(frameTask);
            for (CameraCallback callback : callbacks) {
                callback.onStopPreview();
            }
        }
    }

    /** Stops the preview and closes the camera. */
    public void close() {
        stopPreview();
        if (ctrlBlock != null) {
            ctrlBlock = null;
            for (CameraCallback callback : callbacks) {
                callback.onClose();
            }
        }
    }

    /** Closes the camera and drops the callbacks. */
    public void release() {
        close();
        callbacks.clear();
    }

    @Override
    public void onFrame(ByteBuffer frame) {
        for (CameraCallback callback : callbacks) {
            callback.onPreviewFrame(frame.duplicate());
        }
    }

    @Override
    public void onError(int error) {
        for (CameraCallback callback : callbacks) {
            callback.onPreviewError(error);
        }
    }
}
