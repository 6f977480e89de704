/* Stand-in for the USB camera helper library (com.jiangdg, not served by Maven Central): a plain
 * stand-in for a USB camera device. The camera is there when FakeUvcCamera has an image (the
 * system property camera.image or FakeUvcCamera.setImage); its preview shows that image and a
 * captured picture is a copy of that file. */
package com.jiangdg.usbcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.TextureView;

import com.serenegiant.usb.FakeUvcCamera;
import com.serenegiant.widget.UVCCameraTextureView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UVCCameraHelper {
    private static final String TAG = "UVCCameraHelper";
    private static UVCCameraHelper instance;

    /** Told on the main thread when the preview starts or stops. */
    public interface Listener {
        void onStartPreview();

        void onStopPreview();

        void onCancel();
    }

    /** Gets the path of the picture taken, or null when none could be taken. */
    public interface OnCaptureListener {
        void onCaptureResult(String path);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UVCCameraTextureView view;
    private Listener listener;
    private boolean previewing = false;

    public static synchronized UVCCameraHelper getInstance() {
        if (instance == null) {
            instance = new UVCCameraHelper();
        }
        return instance;
    }

    /** Whether a USB camera is there to use. */
    public static boolean isUSBCameraCompatible() {
        return FakeUvcCamera.getImage() != null;
    }

    /** Shows the camera in view and starts its preview when there is a camera. */
    public void init(Activity activity, UVCCameraTextureView view, Listener listener) {
        this.view = view;
        this.listener = listener;
        startPreview();
    }

    public void onStart() {
        if (listener != null) {
            startPreview();
        }
    }

    public void onStop() {
        stopPreview();
    }

    public void onDestroy() {
        stopPreview();
        view = null;
        listener = null;
    }

    /** While previewing, writes the camera's picture to path. */
    public void capturePicture(String path, OnCaptureListener captureListener) {
        File image = FakeUvcCamera.getImage();
        String result = null;
        if (previewing && image != null) {
            try (InputStream in = new FileInputStream(image); OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                result = path;
            } catch (IOException e) {
                Log.e(TAG, "capture failed", e);
            }
        }
        captureListener.onCaptureResult(result);
    }

    private void startPreview() {
        if (previewing || !isUSBCameraCompatible()) {
            return;
        }
        previewing = true;
        showImage(view);
        final Listener current = listener;
        mainHandler.post(() -> {
            if (current != null) {
                current.onStartPreview();
            }
        });
    }

    private void stopPreview() {
        if (!previewing) {
            return;
        }
        previewing = false;
        final Listener current = listener;
        mainHandler.post(() -> {
            if (current != null) {
                current.onStopPreview();
            }
        });
    }

    /** Draws the camera's image into the view now, or once its surface is there. */
    private static void showImage(final TextureView target) {
        if (target == null) {
            return;
        }
        if (target.isAvailable()) {
            drawImage(target);
            return;
        }
        target.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                drawImage(target);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                drawImage(target);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    private static void drawImage(TextureView target) {
        Bitmap image = FakeUvcCamera.getBitmap();
        Canvas canvas = image != null ? target.lockCanvas() : null;
        if (canvas != null) {
            canvas.drawBitmap(image, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            target.unlockCanvasAndPost(canvas);
        }
    }
}
