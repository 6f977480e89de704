/*
 * Drives a USB (UVC) camera and feeds its preview frames to an owning capturer through Callback.
 * USBMonitor events go to the listener below: onConnect stores the device and control block, and
 * if a permission request is pending it asks the owner to switch to the USB camera. startCapture
 * opens a UVCCameraHandler on the stored SurfaceTexture, starts preview and registers a camera
 * callback. That callback copies each frame and passes it to provideByteArrayFrame while holding
 * the shared lock. The expected order is listen, connectUSBCamera, onConnect, setSurfaceTexture,
 * startCapture, then release or destroy.
 */
package com.pelbetor.cordova.plugin.video.customs;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelbetor.cordova.plugin.video.R;
import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usbcameracommon.AbstractUVCCameraHandler;
import com.serenegiant.usbcameracommon.UVCCameraHandler;
import com.serenegiant.widget.UVCCameraTextureView;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class UVCVideoCapturerCamera {


    private static final String LOG_TAG = UVCVideoCapturerCamera.class.getSimpleName();
    /**
     * Owner that receives frames, camera-switch requests, stop requests and USB notifications.
     */
    private Callback callback;

    private Activity context;
    /**
     * Lock shared with the owner and held while each frame is copied and delivered. When it is
     * null, frames are handled without locking.
     */
    private ReentrantLock previewBufferLock;
    private UVCCameraTextureView uvcCameraTextureView;
    /**
     * Defaults to 640x480 until setCaptureSize is called. These values size the handler and are
     * reported as the dimensions of every frame.
     */
    private int captureWidth = 640;
    private int captureHeight = 480;

    /**
     * Makes startCapture and release no-ops when they are repeated.
     */
    protected boolean active = false;
    /**
     * Stays 0 until the owner sets it; with 0 every preview frame passes the size check. For
     * example, with 614400 a 614400-byte frame is forwarded and a 600000-byte frame is dropped.
     */
    private int expectedFrameSize = 0;

    /**
     * Only onConnect stores this, and open passes it to the handler, so startCapture depends on a
     * connect having happened.
     */
    protected USBMonitor.UsbControlBlock usbControlBlock;
    protected UVCCameraHandler mCameraHandler;
    protected UsbDevice usbDevice;
    /**
     * True from the permission request until onConnect, onCancel, onDettach, a requested
     * onDisconnect or disconnectUSBCamera. It blocks duplicate requests, and it makes onConnect
     * switch cameras only for a device this class asked for.
     */
    public boolean isRequest;
    private boolean isPreview;
    protected USBMonitor usbMonitor;
    public IFrameCallback iFrameCallback;
    private AbstractUVCCameraHandler.CameraCallback cameraCallback;
    /**
     * Set to true by onAttach or onConnect; only onDettach sets it back to false.
     */
    private boolean usbCameraConnected = false;

    /**
     * The monitor is built with the listener below, and listen() calls register on it.
     */
    public UVCVideoCapturerCamera(Activity context, ReentrantLock previewBufferLock, Callback callback) {
        this.context = context;
        this.previewBufferLock = previewBufferLock;
        this.callback = callback;
        usbMonitor = new USBMonitor(context.getApplicationContext(), mOnDeviceConnectListener);
        uvcCameraTextureView = new UVCCameraTextureView(context);
    }

    private SurfaceTexture surfaceTexture;
    /**
     * open and startPreview both use the stored texture, so set it before startCapture.
     * disconnectUSBCamera releases the texture and clears it, so it must be set again after that.
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (uvcCameraTextureView == null)
            uvcCameraTextureView = new UVCCameraTextureView(context);
        this.surfaceTexture = surfaceTexture;
        uvcCameraTextureView.setSurfaceTexture(surfaceTexture);
    }

    public void setExpectedFrameSize(int bufSize) {
        expectedFrameSize = bufSize;
    }

    /**
     * Returns 0 when the list is null (no monitor or no filters) or empty.
     */
    public int getUsbDeviceCount() {
        List<UsbDevice> list = getUsbDeviceList();
        if (list == null || list.size() == 0)
            return 0;
        return list.size();
    }

    public List<UsbDevice> getUsbDeviceList() {
        // Reads the filters from the device_filter XML resource and matches devices against the
        // first filter only.
        final List<DeviceFilter> filter = DeviceFilter.getDeviceFilters(context.getApplicationContext(), R.xml.device_filter);
        return usbMonitor != null && filter != null ? usbMonitor.getDeviceList(filter.get(0)) : null;
    }

    public void destroy() {
        unlisten();
        // The camera is closed only while capture is active; the handler is always released.
        if (active) {
            closeCamera();
        }
        if (mCameraHandler != null) {
            mCameraHandler.release();
        }
    }

    public void unlisten() {

    }

    public void listen() {
        usbMonitor.register();
    }

    /**
     * Creates the handler once: it first gives the texture view the stored surface and capture
     * size, then builds the handler. Later calls reuse that handler and just open it with the
     * current control block. After disconnectUSBCamera clears the handler, the next call builds a
     * new one.
     */
    private void open() {
        if (mCameraHandler == null) {
            uvcCameraTextureView.onSurfaceTextureAvailable(surfaceTexture, captureWidth, captureHeight);
            mCameraHandler = UVCCameraHandler.createHandler(context, uvcCameraTextureView, 2, captureWidth, captureHeight, 1);

        }
        mCameraHandler.open(usbControlBlock);
    }

    public void startCapture() {
        if (active) {
            return;
        }

        open();

        active = true;

        // Stored in the public field. Unlike the preview callback, it accepts a frame only when
        // its size equals expectedFrameSize exactly.
        iFrameCallback = new IFrameCallback() {

            @Override
            public void onFrame(ByteBuffer frame)
            {
                if (mCameraHandler == null)
                    return;

                if (previewBufferLock != null)
                    previewBufferLock.lock();

                int size = frame.remaining();
                byte[] b = new byte[size];
                frame.get(b);
                if (callback.isCaptureRunning() && size == expectedFrameSize) {
                    callback.provideByteArrayFrame(b, 4, captureWidth, captureHeight, 0, false);
                }

                long now = System.currentTimeMillis();

                if (previewBufferLock != null)
                    previewBufferLock.unlock();
            }
        };

        // Preview starts before the callback is added.
        mCameraHandler.startPreview(surfaceTexture);
        mCameraHandler.addCallback(cameraCallback = new AbstractUVCCameraHandler.CameraCallback() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onStartPreview() {
            }

            @Override
            public void onStopPreview() {
            }

            @Override
            public void onStartVideoRecording() {
            }

            @Override
            public void onStopVideoRecording(String s) {

            }

            @Override
            public void onError(Exception e) {
            }

            // Copies the buffer's remaining bytes into a new array and passes it on with rotation
            // 0 and no mirroring.
            @Override
            public void onPreviewFrame(ByteBuffer frame) {
                if (mCameraHandler == null)
                    return;

                if (previewBufferLock != null)
                    previewBufferLock.lock();

                int size = frame.remaining();
                byte[] b = new byte[size];
                frame.get(b);
                // A frame is forwarded only while the owner reports capture running and the frame
                // is at least the expected size. Larger frames are passed on whole.
                if (callback.isCaptureRunning() && size >= expectedFrameSize) {
                    callback.provideByteArrayFrame(b, 5, captureWidth, captureHeight, 0, false);
                }

                long now = System.currentTimeMillis();

                if (previewBufferLock != null)
                    previewBufferLock.unlock();
            }

            @Override
            public void onPreviewError(int errorId) {
            }
        });
    }

    /**
     * Does nothing unless capture is active. It stops preview and removes the callback so no
     * further frames arrive, then asks the owner to stop capture.
     */
    public void release() {
        if(!active) {
            return;
        }
        active = false;

        if (mCameraHandler != null) {
            mCameraHandler.stopPreview();
            mCameraHandler.removeCallback(cameraCallback);
        }
        closeCamera();
    }

    /**
     * Asks the owner to stop only when a handler exists. Exceptions are swallowed so release and
     * destroy still finish.
     */
    protected void closeCamera() {
        if(null != mCameraHandler)
            try{ callback.stopCapture(); } catch (Exception ex) { }
    }

    /**
     * If no request is pending, it asks permission for the first device in the unfiltered list; an
     * empty list does nothing. The answer arrives in onConnect or onCancel.
     */
    public void connectUSBCamera() {
        if (! isRequest) {
            final List<UsbDevice> list = usbMonitor.getDeviceList();
            if (!list.isEmpty()) {
                isRequest = true;
                usbMonitor.requestPermission(list.get(0));
            }
        }
    }

    /**
     * Releases and clears the handler so the next open builds a fresh one. It also releases the
     * texture and clears the pending request.
     */
    public void disconnectUSBCamera() {
        if (mCameraHandler != null)
        {
            mCameraHandler.release();
            mCameraHandler = null;
            iFrameCallback = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        isRequest = false;
    }

    public boolean isUSBCameraConnected() {
        return usbCameraConnected;
    }

    /**
     * onAttach, onDettach and onCancel post their owner notifications to the main looper.
     * onConnect and onDettach call changeUSBCamera and changeFrontCamera directly on the
     * listener's calling thread.
     */
    protected final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {

                @Override
                public synchronized void onAttach(final UsbDevice device) {
                    Log.d(LOG_TAG, "USB onAttach");
                    usbCameraConnected = true;
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (callback != null)
                            callback.onAttachUSBDevice();
                    });
                }

                @Override
                public synchronized void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {
                    Log.d(LOG_TAG, "USB onConnected");
                    // The device and control block stored here are what open uses on the next
                    // startCapture.
                    usbDevice = device;
                    usbCameraConnected = true;
                    usbControlBlock = ctrlBlock;
                    if (isRequest) {
                        isRequest = false;
                        callback.changeUSBCamera();
                    }
                }

                @Override
                public synchronized void onDettach(final UsbDevice device) {
                    Log.d(LOG_TAG, "USB onDetach");
                    // Clears any pending request and switches the owner back to the front camera
                    // before the USB camera is marked as disconnected.
                    isRequest = false;
                    callback.changeFrontCamera();
                    usbCameraConnected = false;
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (callback != null)
                            callback.onDettachUSBDevice();
                    });
                }

                @Override
                public void onDisconnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock) {
                    Log.w(LOG_TAG, "USB onDisconnect");
                    // Only acts while a request is pending: it switches back to the front camera
                    // and drops the handler. Any other disconnect is ignored.
                    if (isRequest) {
                        isRequest = false;
                        callback.changeFrontCamera();
                        if (mCameraHandler != null) {
                            mCameraHandler.release();
                        }
                        mCameraHandler = null;
                        iFrameCallback = null;
                    }
                }

                @Override
                public void onCancel(final UsbDevice device) {
                    Log.w(LOG_TAG, "USB onCancel");
                    // Clears the pending flag after a cancelled permission request so
                    // connectUSBCamera can ask again.
                    isRequest = false;
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (callback != null)
                            callback.onCancelUSBDevice();
                    });
                }

            };

    /**
     * Frames are reported with these dimensions right away. The handler only picks them up when
     * open next creates it.
     */
    public void setCaptureSize(int width, int height) {
        captureWidth = width;
        captureHeight = height;
    }

    /**
     * What the owner must provide on top of the USB notifications: switching between the USB and
     * front cameras, accepting raw frames, stopping capture and reporting whether capture is
     * running.
     */
    public interface Callback extends CustomVideoCapturer.Callback {
        int changeUSBCamera();
        int changeFrontCamera();
        void provideByteArrayFrame(byte[] buf, int format, int width, int height, int rotation, boolean mirror);
        int stopCapture();
        boolean isCaptureRunning();
    }

}
