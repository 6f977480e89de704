/*
 * Runs the legacy android.hardware.Camera API as a video capturer that hands NV21 preview frames
 * to the base capturer. A USB camera path is delegated to UVCVideoCapturerCamera, and black frames
 * are sent when no camera could be opened. init opens the camera chosen by cameraIndex;
 * startCapture sets preview size, fps range and callback buffers; onPreviewFrame then passes each
 * filled buffer on with a rotation and gives it back to the camera. The Camera lives in a static
 * field shared by every instance, and previewBufferLock, also given to the UVC capturer, orders
 * frame delivery against teardown. Switching cameras re-runs stopCapture, initCamera and
 * startCapture in that order.
 */
package com.pelbetor.cordova.plugin.video.customs;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import com.opentok.android.BaseVideoCapturer;
import com.opentok.android.Publisher;
import com.opentok.android.VideoUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Plays three roles: the camera's buffered preview callback, the capturer the publisher drives
 * through startCapture/stopCapture/getCaptureSettings, and the listener the UVC capturer reports
 * USB device events to.
 */
public class CustomVideoCapturerCamera extends CustomVideoCapturer implements Camera.PreviewCallback, BaseVideoCapturer.CaptureSwitch, UVCVideoCapturerCamera.Callback {
    private static final String LOG_TAG = CustomVideoCapturerCamera.class.getSimpleName();
    private static final int PIXEL_FORMAT = ImageFormat.NV21;
    /**
     * Static, so one open Camera exists per process. stopCapture, initCamera, swapCamera and the
     * preview texture's destroy listener replace it or set it to null. Most uses check it for null
     * first; configureCaptureSize instead relies on its RuntimeException catch.
     */
    private static Camera camera = null;
    /**
     * Device index passed to Camera.open, or USB_CAMERA_INDEX to pick the UVC path. It starts at
     * the front camera's index.
     */
    private int cameraIndex = 0;
    private Camera.CameraInfo currentDeviceInfo = null;
    /**
     * Handed to the UVC capturer in the constructor. onPreviewFrame holds it while delivering a
     * frame, and stopCapture holds it while clearing isCaptureRunning and releasing. A callback
     * that arrives after a stop therefore sees the flag cleared and delivers nothing.
     */
    public ReentrantLock previewBufferLock = new ReentrantLock();
    /**
     * Stops startCapture from running twice. changeCamera clears it by hand when leaving the USB
     * path, because stopCapture never ran there.
     */
    private Boolean isCaptureStarted = false;
    /**
     * Gates delivery in onPreviewFrame and also stops the black-frame loop from rescheduling
     * itself.
     */
    private Boolean isCaptureRunning = false;
    private final int numCaptureBuffers = 3;
    /**
     * Size in bytes of one NV21 frame at the chosen preview size. For 640x480 at 12 bits per pixel
     * it is 640*480*12/8 = 460800. onPreviewFrame drops any buffer whose length differs.
     */
    private int expectedFrameSize = 0;
    /**
     * Pair of {min, max} in frames per second times 1000, as returned by
     * getSupportedPreviewFpsRange.
     */
    private int[] captureFpsRange;
    /**
     * Stays -1 until configureCaptureSize picks a supported preview size.
     */
    private int captureWidth = -1;
    private int captureHeight = -1;
    /**
     * Cached result of getCaptureSettings. It is cleared by stopCapture only when a camera was
     * open.
     */
    private BaseVideoCapturer.CaptureSettings settings = null;
    /**
     * Set when startCapture found no camera, so that stopCapture knows to remove the pending
     * black-frame callback.
     */
    private boolean blackFrames = false;
    /**
     * Set by onPause so that onResume reopens the capture it stopped.
     */
    private boolean isPaused = false;
    private boolean tried = false;
    private Publisher.CameraCaptureResolution preferredResolution = Publisher.CameraCaptureResolution.MEDIUM;
    private Publisher.CameraCaptureFrameRate preferredFramerate = Publisher.CameraCaptureFrameRate.FPS_30;
    private SurfaceTexture surfaceTexture;
    private SurfaceTexture surfaceUVCTexture;

    private final Object mSync = new Object();

    private Activity activity;
    private Context context;

    private Display currentDisplay;
    protected UVCVideoCapturerCamera uvcCameraCapturer;
    private CustomVideoCapturerDataSource metadataSource;

    private Publisher publisher;

    /**
     * State for the black-frame loop. fps starts at 1, so the first post waits 1000 ms; after that
     * run() replaces it with the preferred rate.
     */
    int fps = 1;
    int width = 0;
    int height = 0;
    int[] frame;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread. The black-frame loop
     * and the changeCamera()/cycleCamera() lambdas all run on that thread.
     */
    Handler handler = new Handler();
    // Feeds black frames while no camera is available
    Runnable newFrame = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once capture stops; stopCapture also removes the pending post when
            // blackFrames is set.
            if (!isCaptureRunning) {
                return;
            }
            // The buffer is allocated once at the preferred size and reused for every frame. Java
            // zero-fills it, and it is never resized later.
            if (frame == null) {
                VideoUtils.Size size = getPreferredResolution();
                fps = getPreferredFramerate();
                width = size.width;
                height = size.height;
                frame = new int[width * height];
            }
            // Format 2, rotation 0 and no mirroring match the no-camera branch of
            // getCaptureSettings, which reports format 2 at the preferred size.
            provideIntArrayFrame(frame, 2, width,height,0, false);
            // Reschedules itself by integer division. At FPS_30 that gives 1000 / 30 = 33 ms
            // between frames.
            handler.postDelayed(newFrame,1000 / fps);
        }
    };

    /**
     * Supplies optional per-frame bytes that onPreviewFrame passes along with each camera frame.
     */
    public interface CustomVideoCapturerDataSource {
        byte[] retrieveMetadata();
    }

    /**
     * Finds the front and rear indices, starts on the front one, and keeps the default display for
     * rotation. It then tries to build the UVC capturer with the shared lock and this object as
     * its callback.
     */
    public CustomVideoCapturerCamera(Activity activity, Publisher.CameraCaptureResolution resolution, Publisher.CameraCaptureFrameRate fps, CustomVideoCapturer.Callback callback) {
        super();
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.callback = callback;

        // getCameraIndexUsingFront returns 0 when no camera faces the requested way, so front and
        // rear may end up with the same index.
        this.frontCameraIndex = getCameraIndexUsingFront(true);
        this.rearCameraIndex = getCameraIndexUsingFront(false);
        this.cameraIndex = this.frontCameraIndex;
        currentDisplay = ((WindowManager)context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay();

        this.preferredFramerate = fps;
        this.preferredResolution = resolution;

        // NoClassDefFoundError leaves uvcCameraCapturer null. Every UVC call below checks for
        // null, so the class still works with built-in cameras only.
        try {
            this.uvcCameraCapturer = new UVCVideoCapturerCamera(this.activity, this.previewBufferLock, this);
        } catch(NoClassDefFoundError e) {
            // UVC support is not available; continue without a USB camera
        }
        // isUSBCameraCompatible returns true unconditionally, so listen runs whenever the UVC
        // capturer was built.
        if(isUSBCameraCompatible() && this.uvcCameraCapturer != null) {
            this.uvcCameraCapturer.listen();
        }
    }
    private boolean isUSBCameraCompatible() {
        return true;
    }
    @Override
    public synchronized void init() {
        Log.d(LOG_TAG, "init() enetered");

        this.initCamera();

        Log.d(LOG_TAG, "init() exit");
    }
    @Override
    public synchronized int startCapture() {
        Log.d(LOG_TAG, "started() entered");
        if (this.isCaptureStarted) {
            return -1;
        }
        // The camera needs a preview target even though frames are read through the callback.
        // These TextureViews are local and not added to any layout here; they only carry
        // listeners.
        this.surfaceTexture = new SurfaceTexture(42);
        TextureView previewView = new TextureView(context);
        previewView.setSurfaceTexture(this.surfaceTexture);
        previewView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                Log.e(LOG_TAG, "onSurfaceTextureAvailable");
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
                Log.e(LOG_TAG, "onSurfaceTextureSizeChanged");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                Log.e(LOG_TAG, "onSurfaceTextureDestroyed");
                // Releases the shared camera in the same sequence as stopCapture, but without
                // taking the lock or touching the capture flags.
                if (CustomVideoCapturerCamera.camera != null) {
                    CustomVideoCapturerCamera.camera.setPreviewCallback(null);
                    CustomVideoCapturerCamera.camera.setPreviewCallbackWithBuffer(null);
                    CustomVideoCapturerCamera.camera.stopPreview();
                    CustomVideoCapturerCamera.camera.release();
                    CustomVideoCapturerCamera.camera = null;
                }
                // Returning true lets the TextureView release this SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                Log.e(LOG_TAG, "onSurfaceTextureUpdated");
            }
        });
        TextureView uvcPreviewView = new TextureView(context);
        this.surfaceUVCTexture = new SurfaceTexture(41);
        uvcPreviewView.setSurfaceTexture(this.surfaceUVCTexture);
        uvcPreviewView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                Log.e(LOG_TAG, "onSurfaceTextureUVCAvailable");
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
                Log.e(LOG_TAG, "onSurfaceTextureUVCSizeChanged");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                Log.e(LOG_TAG, "onSurfaceTextureUVCDestroyed");
                if (uvcCameraCapturer != null) {
                    uvcCameraCapturer.disconnectUSBCamera();
                }
                // Returning false leaves releasing the UVC SurfaceTexture to the caller instead of
                // the TextureView.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                Log.e(LOG_TAG, "onSurfaceTextureUVCUpdated");
            }
        });

        // The UVC capturer always gets its texture, so a later switch to USB has a target ready.
        if (this.uvcCameraCapturer != null) {
            this.uvcCameraCapturer.setSurfaceTexture(this.surfaceUVCTexture);
        }

        // UVC capture starts under the shared lock so it cannot overlap delivery of a camera
        // frame.
        if(this.cameraIndex == USB_CAMERA_INDEX) {
            previewBufferLock.lock();
            if (this.uvcCameraCapturer != null) {
                this.uvcCameraCapturer.startCapture();
            }
            previewBufferLock.unlock();
        } else if(CustomVideoCapturerCamera.camera != null) {
            // MEDIUM asks for 640x480. configureCaptureSize then stores the largest supported size
            // that fits, along with the fps range used a few lines below.
            VideoUtils.Size size = this.getPreferredResolution();

            configureCaptureSize(size.width, size.height);

            Camera.Parameters parameters = CustomVideoCapturerCamera.camera.getParameters();
            parameters.setPreviewSize(this.captureWidth, this.captureHeight);
            parameters.setPreviewFormat(PIXEL_FORMAT);
            parameters.setPreviewFpsRange(this.captureFpsRange[0], this.captureFpsRange[1]);
            // Continuous-video focus is set only when the device lists it, because setParameters
            // throws on unsupported values.
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            try {
                CustomVideoCapturerCamera.camera.setParameters(parameters);
            } catch (RuntimeException e) {
                Log.e(LOG_TAG, "Camera.setParameters(parameters) - failed");
                // Returns before the started flags are set, so a later startCapture can try again.
                return -1;
            }
            int frameSize = this.captureWidth * this.captureHeight * ImageFormat.getBitsPerPixel(PIXEL_FORMAT) / 8;
            // The buffers are queued before the buffered callback and preview start. With no
            // queued buffer the camera has nowhere to write frames and they are lost.
            for (int i = 0; i < numCaptureBuffers; i++) {
                byte[] buffer = new byte[frameSize];
                CustomVideoCapturerCamera.camera.addCallbackBuffer(buffer);
            }

            try {
                CustomVideoCapturerCamera.camera.setPreviewTexture(this.surfaceTexture);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }

            // With the buffered callback, onPreviewFrame receives one of these arrays and must
            // hand it back with addCallbackBuffer to keep it in rotation.
            CustomVideoCapturerCamera.camera.setPreviewCallbackWithBuffer(this);
            CustomVideoCapturerCamera.camera.startPreview();

            // The size is published under the lock so onPreviewFrame never compares against a
            // half-updated value. Frames that arrive before this point are checked against the
            // previous size.
            previewBufferLock.lock();
            this.expectedFrameSize = frameSize;
            if (this.uvcCameraCapturer != null) {
                this.uvcCameraCapturer.setExpectedFrameSize(frameSize);
            }
            previewBufferLock.unlock();
        } else {
            // Reached when Camera.open failed or no camera was opened. The black-frame loop stands
            // in so the publisher still receives frames.
            this.blackFrames = true;
            handler.postDelayed(newFrame,1000 / fps);
        }
        this.isCaptureRunning = true;
        this.isCaptureStarted = true;
        Log.d(LOG_TAG, "started() exit");
        return 0;
    }
    @Override
    public boolean isCaptureRunning() {
        return this.isCaptureRunning;
    }
    @Override
    public synchronized int stopCapture() {
        if (CustomVideoCapturerCamera.camera != null) {
            // Clearing the cache makes the next getCaptureSettings recompute for whichever camera
            // opens next.
            this.settings = null;
            previewBufferLock.lock();
            try {
                this.isCaptureRunning = false;
                CustomVideoCapturerCamera.camera.setPreviewCallback(null);
                CustomVideoCapturerCamera.camera.setPreviewCallbackWithBuffer(null);
                CustomVideoCapturerCamera.camera.stopPreview();
                CustomVideoCapturerCamera.camera.release();
                CustomVideoCapturerCamera.camera = null;
                Log.d(LOG_TAG, "Camera capture is stopped");
            } catch (RuntimeException e) {
                Log.e(LOG_TAG, "Camera.stopPreview() - failed ");
                // There is no finally block, so this failure path must unlock by itself.
                previewBufferLock.unlock();
                return -1;
            }
            previewBufferLock.unlock();
        }
        this.isCaptureStarted = false;
        if (this.blackFrames) {
            handler.removeCallbacks(newFrame);
        }
        return 0;
    }
    @Override
    public boolean isCaptureStarted() {
        return this.isCaptureStarted;
    }
    @Override
    public BaseVideoCapturer.CaptureSettings getCaptureSettings() {
        if (this.settings == null) {
            this.settings = new BaseVideoCapturer.CaptureSettings();
            VideoUtils.Size size = this.getPreferredResolution();
            int fps = this.getPreferredFramerate();
            if (CustomVideoCapturerCamera.camera != null) {
                this.settings = new BaseVideoCapturer.CaptureSettings();

                // Also sets captureFpsRange and captureWidth/Height, which startCapture then
                // reads.
                this.configureCaptureSize(size.width, size.height);

                this.settings.fps = fps;
                this.settings.width = this.captureWidth;
                this.settings.height = this.captureHeight;
                this.settings.format = 1;
                this.settings.expectedDelay = 0;
            } else {
                this.settings.fps = fps;
                this.settings.width = size.width;
                this.settings.height = size.height;
                this.settings.format = 2;
            }
        }
        return this.settings;
    }
    @Override
    public void onResume() {
        if (this.isPaused) {
            if (this.cameraIndex == USB_CAMERA_INDEX) {
                if (this.uvcCameraCapturer != null) {
                    this.uvcCameraCapturer.connectUSBCamera();
                }
            } else {
                int i = this.cameraIndex;
                this.cameraIndex = -1;
                this.changeCamera(i);
            }
            this.isPaused = false;
        }
    }
    @Override
    public synchronized void onPause() {
        this.isPaused = true;
        this.stopCapture();
    }
    @Override
    public void destroy() {

    }

    private int getNaturalCameraOrientation() {
        // Without device info the sensor is treated as upright, at 0 degrees.
        if (this.currentDeviceInfo != null) {
            return this.currentDeviceInfo.orientation;
        } else {
            return 0;
        }
    }
    public boolean isFrontCamera() {
        // A facing value of 1 is Camera.CameraInfo.CAMERA_FACING_FRONT.
        return this.currentDeviceInfo != null && this.currentDeviceInfo.facing == 1;
    }
    @Override
    public int getCameraIndex() {
        return this.cameraIndex;
    }
    @Override
    public void changeCamera() {
        // Runs later on the handler's thread. It connects the USB camera if one is connected and
        // not yet active. Otherwise it returns to the front camera and disconnects USB.
        handler.post(() -> {
            if(this.uvcCameraCapturer != null) {
                if(this.uvcCameraCapturer.isUSBCameraConnected() && this.cameraIndex != USB_CAMERA_INDEX) {
                    this.uvcCameraCapturer.connectUSBCamera();
                } else {
                    this.changeCamera(this.frontCameraIndex);
                    this.uvcCameraCapturer.disconnectUSBCamera();
                }
            } else {
                this.changeCamera(this.frontCameraIndex);
            }
        });
    }

    @Override
    public synchronized void cycleCamera() {
        // The synchronized keyword covers only the post; setNextCamera takes the monitor again
        // when it runs.
        handler.post(() -> {
            this.setNextCamera();
        });
    }

    @Override
    public synchronized void swapCamera(int newCameraIndex) {
        boolean wasStarted = this.isCaptureStarted;
        this.cameraIndex = newCameraIndex;
        if (CustomVideoCapturerCamera.camera != null) {
            this.stopCapture();
        }
        if (wasStarted) {
            // On matching models the index is opened and released once by forceCameraRelease
            // before the real open.
            if (-1 != android.os.Build.MODEL.toLowerCase().indexOf("samsung")) {
                this.forceCameraRelease(this.cameraIndex);
            }
            try {
                CustomVideoCapturerCamera.camera = Camera.open(this.cameraIndex);
                this.currentDeviceInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(this.cameraIndex, this.currentDeviceInfo);
            } catch (RuntimeException e) {
                // If open fails, camera stays null and the startCapture below falls into the
                // black-frame branch.
                Log.e(LOG_TAG, "Camera.open() - failed " + e.toString());
            }
            this.startCapture();
        }
    }
    @Override
    public int changeUSBCamera() {
        return this.changeCamera(USB_CAMERA_INDEX);
    }
    @Override
    public int changeFrontCamera() {
        return this.changeCamera(this.frontCameraIndex);
    }
    /**
     * Does nothing when the index is unchanged, and returns the current index either way. Leaving
     * a built-in camera stops the open camera, reopens it unless the target is USB, and restarts.
     * Leaving USB releases the UVC capturer and reopens a built-in camera.
     */
    public synchronized int changeCamera(int newCameraIndex) {
        if (this.cameraIndex != newCameraIndex) {
            boolean wasStarted = this.isCaptureStarted.booleanValue();
            int lastCameraIndex = this.cameraIndex;
            this.cameraIndex = newCameraIndex;
            if (lastCameraIndex != USB_CAMERA_INDEX) {
                if (CustomVideoCapturerCamera.camera != null) {
                    this.stopCapture();
                }
                // For a USB target the Camera is not reopened; startCapture then takes its USB
                // branch.
                if(this.cameraIndex != USB_CAMERA_INDEX) {
                    this.initCamera();
                }
                this.startCapture();
            } else {
                // 要release
                if(this.uvcCameraCapturer != null) {
                    this.uvcCameraCapturer.release();
                }
                // stopCapture never ran for the USB path, so the flag is cleared here; otherwise
                // startCapture would return -1 at once.
                this.isCaptureStarted = false;
                this.initCamera();
                this.startCapture();
            }
        }
        return this.cameraIndex;
    }
    /**
     * Cycles front, then rear, then USB if any USB device is present (otherwise back to front),
     * then front again. It returns the changeCamera result for built-in targets and 0 for the USB
     * transitions.
     */
    protected synchronized int setNextCamera() {
        if(this.cameraIndex == USB_CAMERA_INDEX) {
            this.changeCamera(this.frontCameraIndex);
            if(this.uvcCameraCapturer != null) {
                this.uvcCameraCapturer.disconnectUSBCamera();
            }
        } else if(this.cameraIndex == this.frontCameraIndex) {
            return this.changeCamera(this.rearCameraIndex);
        } else {
            if(this.getUsbDeviceCount() <= 0) {
                return this.changeCamera(this.frontCameraIndex);
            } else {
                if(this.uvcCameraCapturer != null) {
                    // Only asks the UVC capturer to connect; cameraIndex is not changed in this
                    // method.
                    this.uvcCameraCapturer.connectUSBCamera();
                }
            }
        }
        return 0;
    }

    /**
     * Stops any open camera first, then opens cameraIndex and reads its CameraInfo. If open
     * throws, camera stays null and startCapture will send black frames. The log labels every
     * index other than the front one as "Rear Camera".
     */
    private void initCamera() {
        if (-1 != android.os.Build.MODEL.toLowerCase().indexOf("samsung")) {
            this.forceCameraRelease(this.cameraIndex);
        }

        try {
            if (CustomVideoCapturerCamera.camera != null) {
                this.stopCapture();
            }
            CustomVideoCapturerCamera.camera = Camera.open(this.cameraIndex);
            this.currentDeviceInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(this.cameraIndex, this.currentDeviceInfo);
        } catch (RuntimeException e) {
            Log.e(LOG_TAG,"The camera is in use by another app: " +
                    (this.cameraIndex == this.frontCameraIndex ? "Front Camera" : "Rear Camera") +
                        " -> " + e.toString());
        }
    }

    /**
     * Maps display rotation to degrees, with 90 and 270 swapped, and combines it with the sensor's
     * mounting angle. A back camera subtracts nothing: for ROTATION_90 and a sensor at 90, (90 +
     * 270) % 360 = 0. A front camera at 270 gives (270 + (360 - 270) % 360) % 360 = 0. Any
     * unlisted rotation value counts as 0.
     */
    private int compensateCameraRotation(int uiRotation) {
        int rotation = 0;
        switch (uiRotation) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 270;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 90;
                break;
        }

        int cameraRotation = this.getNaturalCameraOrientation();
        // The switch already yields multiples of 90, so rounding leaves them unchanged.
        rotation = roundRotation(rotation);

        if (this.isFrontCamera()) {
            cameraRotation = (cameraRotation + ((360 - rotation) % 360)) % 360;
        } else {
            cameraRotation = (cameraRotation + rotation) % 360;
        }

        return cameraRotation;
    }
    private static int roundRotation(int rotation) {
        // Rounds to the nearest multiple of 90, modulo 360. For example, 135 gives 1.5, which
        // rounds to 2 and yields 180; 315 gives 3.5, which rounds to 4, yields 360 and wraps to 0.
        return (int) (Math.round((double) rotation / 90) * 90) % 360;
    }
    private static int getCameraIndexUsingFront(boolean front) {
        // Returns the first index with the requested facing, or 0 when none matches or there are
        // no cameras.
        int result = 0;
        int numCams = Camera.getNumberOfCameras();
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        for (int index = 0; index < numCams; index++) {
            Camera.getCameraInfo(index, camInfo);
            if (front && camInfo.facing == 1) {
                result = index;
                break;
            } else if (!front && camInfo.facing == 0) {
                result = index;
                break;
            }
        }
        return result;
    }
    public void setCustomVideoCapturerDataSource(CustomVideoCapturerDataSource metadataSource) {
        this.metadataSource = metadataSource;
    }
    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        this.previewBufferLock.lock();
        if(this.isCaptureRunning && bytes.length == this.expectedFrameSize) {
            // Rotation is recomputed for each frame, so it follows the display while capture runs.
            int rotation = this.compensateCameraRotation(this.currentDisplay.getRotation());

            if(this.metadataSource != null) {
                // Metadata is fetched for every frame and sent together with that frame.
                byte[] metadata = this.metadataSource.retrieveMetadata();
                this.provideByteArrayFrame(bytes, 1, this.captureWidth, this.captureHeight, rotation, this.isFrontCamera(), metadata);
            } else {
                this.provideByteArrayFrame(bytes, 1, this.captureWidth, this.captureHeight, rotation, this.isFrontCamera());
            }

            // The buffer goes back only after the frame has been handed on, so the camera cannot
            // refill it during delivery.
            camera.addCallbackBuffer(bytes);
        }
        this.previewBufferLock.unlock();
    }
    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    /**
     * Returns true when open throws, as it does when another holder has the camera, and false when
     * open succeeds. Any handle it opened is released in finally. Callers ignore the result.
     */
    private boolean forceCameraRelease(int idx) {
        Camera camera = null;
        boolean released = false;
        try {
            camera = Camera.open(idx);
            released = false;
        } catch (RuntimeException ex) {
            released = true;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
        return released;
    }

    /**
     * An enum value not listed here leaves the size at 0 by 0.
     */
    private VideoUtils.Size getPreferredResolution() {
        VideoUtils.Size size = new VideoUtils.Size();
        switch(this.preferredResolution) {
            case LOW:
                size.width = 352;
                size.height = 288;
                break;
            case MEDIUM:
                size.width = 640;
                size.height = 480;
                break;
            case HIGH:
                size.width = 1280;
                size.height = 720;
                break;
        }
        return size;
    }

    /**
     * An enum value not listed here returns 0.
     */
    private int getPreferredFramerate() {
        int fps = 0;
        switch(this.preferredFramerate) {
            case FPS_30:
                fps = 30;
                break;
            case FPS_15:
                fps = 15;
                break;
            case FPS_7:
                fps = 7;
                break;
            case FPS_1:
                fps = 1;
                break;
        }
        return fps;
    }

    /**
     * Everything runs inside a RuntimeException catch, so a null camera or an empty size list only
     * logs. In that case captureWidth, captureHeight and captureFpsRange keep their earlier
     * values.
     */
    private void configureCaptureSize(int desiredWidth, int desiredHeight) {
        int fps = this.getPreferredFramerate();
        try {
            camera.lock();
            Camera.Parameters parameters = camera.getParameters();

            List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();

            // Supported ranges are scaled by 1000, so 30 fps is passed as 30000.
            captureFpsRange = findClosestEnclosingFpsRange(fps * 1000,
                    parameters.getSupportedPreviewFpsRange());

            int selectedWidth = 0;
            int selectedHeight = 0;

            // Largest supported size that fits within the desired size
            for (int index = 0; index < supportedPreviewSizes.size(); index++) {
                Camera.Size cameraSize = supportedPreviewSizes.get(index);
                // A size replaces the current pick only if it is at least as large in both
                // dimensions and within the desired box. For supported sizes 1280x720, 640x480 and
                // 320x240 with a desired 640x480, 320x240 is taken and then 640x480 replaces it,
                // while 1280x720 is rejected.
                if (cameraSize.width >= selectedWidth && cameraSize.height >= selectedHeight
                        && cameraSize.width <= desiredWidth
                        && cameraSize.height <= desiredHeight) {
                    selectedWidth = cameraSize.width;
                    selectedHeight = cameraSize.height;
                }
            }

            // Nothing fits: fall back to the smallest supported size
            if (selectedWidth == 0 || selectedHeight == 0) {
                // Starts from the first listed size and keeps any later size that is no larger in
                // both dimensions; a size smaller in only one dimension is skipped.
                Camera.Size selectedCameraSize = supportedPreviewSizes.get(0);
                selectedWidth = selectedCameraSize.width;
                selectedHeight = selectedCameraSize.height;
                for (int index = 1; index < supportedPreviewSizes.size(); index++) {
                    Camera.Size cameraSize = supportedPreviewSizes.get(index);
                    if (cameraSize.width <= selectedWidth && cameraSize.height <= selectedHeight) {
                        selectedWidth = cameraSize.width;
                        selectedHeight = cameraSize.height;
                    }
                }
            }
            this.captureWidth = selectedWidth;
            this.captureHeight = selectedHeight;
            // The UVC capturer gets the same size so USB frames match what the publisher was told.
            if (this.uvcCameraCapturer != null) {
                this.uvcCameraCapturer.setCaptureSize(selectedWidth, selectedHeight);
            }
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Error configuring capture size");
        }
    }

    /**
     * Returns {0, 0} for a missing or empty list. Otherwise it returns the supported range with
     * the lowest penalty, weighing a high minimum against distance from the target maximum. For
     * the front camera on one specific model, a 30000 target is lowered to 24000 first.
     */
    private int[] findClosestEnclosingFpsRange(int expectedFps,
                                                      List<int[]> supportedFpsRanges) {
        if (supportedFpsRanges == null || supportedFpsRanges.size() == 0) {
            return new int[] { 0, 0 };
        }
        if (this.isFrontCamera() && "samsung-sm-g900a".equals(android.os.Build.MODEL.toLowerCase())) {
            if (30000 == expectedFps) {
                expectedFps = 24000;
            }
        }
        final int targetFps = expectedFps;

        int[] closestSupportedFps = Collections.min(supportedFpsRanges,
                new Comparator<int[]>() {

                    private static final int MAX_FPS_DIFF_THRESHOLD = 5000;
                    private static final int MAX_FPS_LOW_DIFF_WEIGHT = 1;
                    private static final int MAX_FPS_HIGH_DIFF_WEIGHT = 3;

                    private static final int MIN_FPS_THRESHOLD = 8000;
                    private static final int MIN_FPS_LOW_VALUE_WEIGHT = 1;
                    private static final int MIN_FPS_HIGH_VALUE_WEIGHT = 4;

                    // Progressively penalize min values further away from the minimum
                    // threshold
                    private int progressivePenalty(int value, int threshold, int lowWeight,
                                                   int highWeight) {
                        // Below the threshold the penalty grows by lowWeight per unit, and above
                        // it by highWeight. With value 15000, threshold 8000 and weights 1 and 4,
                        // the penalty is 8000 + 7000 * 4 = 36000.
                        return (value < threshold) ? value * lowWeight : threshold * lowWeight
                                + (value - threshold) * highWeight;
                    }

                    private int diff(int[] range) {
                        // For a target of 30000: [7000, 30000] costs 7000 + 0 = 7000; [15000,
                        // 30000] costs 36000 + 0; [7000, 24000] costs 7000 + (5000 + 1000 * 3) =
                        // 15000. So [7000, 30000] wins.
                        int minFpsError = progressivePenalty(range[0], MIN_FPS_THRESHOLD,
                                MIN_FPS_LOW_VALUE_WEIGHT, MIN_FPS_HIGH_VALUE_WEIGHT);
                        int maxFpsError = progressivePenalty(
                                Math.abs(targetFps - range[1]), MAX_FPS_DIFF_THRESHOLD,
                                MAX_FPS_LOW_DIFF_WEIGHT, MAX_FPS_HIGH_DIFF_WEIGHT);
                        return minFpsError + maxFpsError;
                    }

                    @Override
                    public int compare(int[] lhs, int[] rhs) {
                        // Orders ranges by penalty, so Collections.min picks the range with the
                        // smallest penalty.
                        return diff(lhs) - diff(rhs);
                    }
                });
        // Compares against the target after any model adjustment, not the originally requested
        // rate.
        checkRangeWithWarning(expectedFps, closestSupportedFps);
        return closestSupportedFps;
    }

    private void checkRangeWithWarning(int expectedFps, int[] closestSupportedFps) {
        // Warns only when the target lies outside the chosen range; the range is still used.
        if (expectedFps < closestSupportedFps[0] || expectedFps > closestSupportedFps[1]) {
            Log.w(LOG_TAG, "Closest fps range found: " +
                    (closestSupportedFps[0] / 1000) +
                    (closestSupportedFps[1] / 1000) +
                    "for desired fps: " + expectedFps / 1000);
        }
    }
    @Override
    public int getUsbDeviceCount() {
        // Reports 0 when the UVC capturer could not be built.
        if(this.uvcCameraCapturer != null) {
            return this.uvcCameraCapturer.getUsbDeviceCount();
        } else {
            return 0;
        }
    }
    @Override
    public void onAttachUSBDevice() {
        if(this.callback != null) {
            this.callback.onAttachUSBDevice();
        }
    }
    @Override
    public void onDettachUSBDevice() {
        if(this.callback != null) {
            this.callback.onDettachUSBDevice();
        }
    }
    @Override
    public void onConnectUSBDevice() {
        if(this.callback != null) {
            this.callback.onConnectUSBDevice();
        }
    }
    @Override
    public void onCancelUSBDevice() {
        if(this.callback != null) {
            this.callback.onCancelUSBDevice();
        }
    }
}
