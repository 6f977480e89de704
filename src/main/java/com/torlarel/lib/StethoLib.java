package com.torlarel.lib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.torlarel.api.SMManager;

import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.AudioChunk;
import unnamed.AudioFileNamer;
import unnamed.AudioStreamObserver;
import unnamed.BleScanner2;
import unnamed.BleScanner;
import unnamed.BootloaderListener;
import unnamed.CompletionCallback;
import unnamed.DeviceInfo;
import unnamed.EmptyObserver;
import unnamed.FirmwareUploader;
import unnamed.AuthOperation;
import unnamed.GattWriteOperation;
import unnamed.GuiReader;
import unnamed.Logger;
import unnamed.RecorderListener;
import unnamed.DeviceScanResult;
import unnamed.StatusEvent;
import unnamed.StethoController;
import unnamed.StethoscopeConnection;
import unnamed.StethoscopeSearchCallback;
import unnamed.StreamListener;
import unnamed.UpdateListener;
import unnamed.ValueCallback;
import unnamed.SubjectUtils;
import unnamed.VersionCallback;
import unnamed.VersionProvider;

/**
 * Entry point for one stethoscope. It owns a single lazily created StethoscopeConnection, which is
 * reused across connections. Most results arrive on the main scheduler. setBootloaderMode,
 * readDeviceInfo and checkHardwareVersion deliver theirs on the io scheduler instead.
 */
public class StethoLib {
    public static final String TAG = StethoLib.class.getSimpleName();

    /**
     * Shared by every instance. setDisplayMode removes every pending callback and message on it,
     * whoever posted them.
     */
    public final static Handler mainHandler = new Handler(Looper.getMainLooper());

    //region Class internal
    public SubjectUtils.SchedulerProvider schedulers;
    /**
     * Null until the first connectDeviceFor and never reset afterwards. Every operation that needs
     * it returns early while it is null. Some report "GATT is null" to their callback; others
     * return without any callback.
     */
    public StethoscopeConnection gatt;
    /**
     * Holds only the subscription of the most recent writeData stream. An earlier stream can no
     * longer be cancelled once a newer one has started.
     */
    public Disposable disposable;

    public BleScanner deviceFinder;
    public GattFactory gattFactory;

    public BluetoothAdapter bluetoothAdapter;
    public AudioStreamObserver audioRecorder;

    public DeviceScanResult getConnectedDevice() {
        return connectedDevice;
    }

    /**
     * Set when the connection reports connected. Cleared on a disconnected state, on a connection
     * error, and on completion after a connected state.
     */
    public DeviceScanResult connectedDevice;
    /**
     * Null until checkHardwareVersion has parsed the first response. While null, setDisplayMode
     * does not apply its version gate.
     */
    public VersionInfo firmwareVersion;
    /**
     * Parsed from the second response by HardwareVersionObserver before the firmware version is
     * read.
     */
    public VersionInfo hardwareVersion;
    public FirmwareUploader apiClient;

    /**
     * These static accessors let HardwareVersionObserver and FirmwareVersionObserver read and
     * write instance state. The setters return the assigned value so they can be used inside
     * expressions.
     */
    public static DeviceScanResult setConnectedDevice(StethoLib lib, DeviceScanResult device) {
        lib.connectedDevice = device;
        return device;
    }

    public static VersionInfo setFirmwareVersion(StethoLib lib, VersionInfo version) {
        lib.firmwareVersion = version;
        return version;
    }

    public static StethoscopeConnection getGatt(StethoLib lib) {
        return lib.gatt;
    }

    public static String getTag() {
        return TAG;
    }

    public static VersionInfo getHardwareVersion(StethoLib lib) {
        return lib.hardwareVersion;
    }

    public static SubjectUtils.SchedulerProvider getSchedulers(StethoLib lib) {
        return lib.schedulers;
    }

    public static VersionInfo setHardwareVersion(StethoLib lib, VersionInfo version) {
        lib.hardwareVersion = version;
        return version;
    }

    /**
     * Goes straight to startRecording. It bypasses startAudio's null check on gatt and its wait
     * for a previous recorder.
     */
    public static void startRecordingOn(StethoLib lib, AudioFileNamer formatProvider,
                                        RecorderListener listener,
                                        SMManager.RealtimeDecodedAudioHandler handler) {
        lib.startRecording(formatProvider, listener, handler);
    }

    public static AudioStreamObserver setAudioRecorder(StethoLib lib, AudioStreamObserver recorder) {
        lib.audioRecorder = recorder;
        return recorder;
    }

    public static Disposable setDisposable(StethoLib lib, Disposable d) {
        lib.disposable = d;
        return d;
    }
    //endregion

    //region Public API

    public enum ConnectionTarget {
        appDefault,
        bootloader,
        all
    }

    /**
     * Creates new {@link StethoscopeConnection} instances.
     */
    public interface GattFactory {
        StethoscopeConnection create();
    }

    /**
     * Prepare a new {@link StethoLib} for operation.
     *
     * @param context Any context
     */
    public StethoLib(Context context) {
        // BluetoothManager.getAdapter returns null on hardware without Bluetooth. The value is
        // handed to the scanner and to every connect as it is.
        BluetoothManager bt = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bt.getAdapter();

        deviceFinder = new BleScanner2(bluetoothAdapter);
        // Consulted only while gatt is null. Replacing gattFactory after the first connection
        // changes nothing until gatt is null again.
        gattFactory = new GattFactory() {
            @Override
            public StethoscopeConnection create() {
                return new StethoscopeConnection(context);
            }
        };
        schedulers = new SubjectUtils.DefaultSchedulerProvider();

        new VersionInfo(DeviceInfo.getMinSupportedFirmware(context));

        apiClient = new FirmwareUploader(context, this);
        new StethoController(this);
    }

    /**
     * Disposes the running data transfer and stops streaming on the {@link StethoscopeConnection}.
     */
    public void releaseResources() {
        // Does nothing before the first connection. Disposing before stopStreaming detaches the
        // writeData listener first, so the stop does not reach it as a stream event.
        if(this.gatt == null) {
            return;
        }
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        this.gatt.stopStreaming();
    }

    //region Device scanning/connection

    /**
     * Searches BLE devices in bootloader mode for a defined duration.
     * Results will be delivered through {@link StethoscopeSearchCallback}.
     *
     * @param callback BLE device listener, reports scan events
     * @param millis Scan duration in milliseconds
     */
    public void scanDevices(final StethoscopeSearchCallback callback,
                            int millis) {
        scanDevicesFor(callback, millis, ConnectionTarget.bootloader);
    }

    /**
     * Searches BLE devices for a defined duration and for a explicit working mode.
     * Results will be delivered through {@link StethoscopeSearchCallback}.
     *
     * @param callback BLE device listener, reports scan events. Can be null.
     * @param millis Scan duration in milliseconds
     * @param target Defining what kind of find you search for
     */
    public void scanDevicesFor(final StethoscopeSearchCallback callback,
                               int millis, ConnectionTarget target) {
        // The subscription is not kept. stopScan is the only way to end the scan before millis
        // elapse. onScanStarted fires from onSubscribe, before any device is reported.
        deviceFinder.startScan(millis, target).subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainScheduler())
                .subscribe(new EmptyObserver<DeviceScanResult>() {
                    @Override
                    public void onNext(DeviceScanResult value) {
                        Logger.writer.debug(getTag(), "Device found: " + value);
                        if(callback != null) {
                            callback.onDeviceFound(value);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if(callback != null) {
                            callback.onScanFinished();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.writer.warn(getTag(), "OnError " + e.toString());
                        if(callback != null) {
                            callback.onScanError(e);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        if(callback != null) {
                            callback.onScanStarted();
                        }
                    }
                });
    }

    /**
     * Stops the running device scan.
     */
    public void stopScan() {
        deviceFinder.stopScan();
    }

    /**
     * Initializes the connection to the device and sends
     * useful informations through the listener.
     *
     * @param device Device to connect to
     * @param listener State listener
     */
    public void connectDevice(final DeviceScanResult device, final BootloaderListener listener) {
        // Connects whatever mode the device is running in.
        connectDeviceFor(device, listener, ConnectionTarget.all);
    }

    /**
     * Initializes the connection to the device and sends
     * useful informations through the listener.
     *
     * @param device Device to connect to
     * @param listener {@link BootloaderListener} State listener
     * @param target Firmware mode while connecting
     */
    public void connectDeviceFor(final DeviceScanResult device, final BootloaderListener listener,
                                 ConnectionTarget target) {
        // Reuses the existing connection object, so repeated calls subscribe to connect on the
        // same instance.
        if(gatt == null)
            gatt = gattFactory.create();

        gatt.connect(device, target, bluetoothAdapter).subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainScheduler())
                .subscribe(new EmptyObserver<StatusEvent>() {
                    // Reflects only the latest state. A later non-connected event, such as
                    // connectingBtLe after connected, resets it to false. This changes how onError
                    // and onComplete report a failure.
                    boolean connected = false;

                    @Override
                    public void onNext(StatusEvent value) {
                        BootloaderListener.BootloaderState state = value.getState();
                        connected = state == BootloaderListener.BootloaderState.connected;
                        Logger.writer.debug(getTag(), "Is connected: " + connected);
                        // States not listed here produce no listener call. The connected state is
                        // reported through onConnected only, not through onStateChanged.
                        switch (state) {
                            case disconnected:
                                connectedDevice = null;
                                if (listener != null) {
                                    listener.onDisconnected();
                                }
                                break;
                            case connectingBtLe:
                                if (listener != null) {
                                    listener.onStateChanged(state);
                                }
                                break;
                            case connected:
                                connectedDevice = device;
                                if (listener != null) {
                                    listener.onConnected();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.writer.error(e, getTag(), "Connection error");
                        connectedDevice = null;
                        if (listener != null) {
                            // A failure while the last state was connected is reported as a
                            // disconnect. Any earlier failure is reported as a connection error.
                            if (connected) {
                                listener.onDisconnected();
                            } else {
                                listener.onConnectionError(e);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Completion produces a listener call only when the last state was
                        // connected. Completing during connection setup is silent.
                        if (connected) {
                            connectedDevice = null;
                            if (listener != null) {
                                listener.onDisconnected();
                            }
                        }
                    }
                });
    }

    public void disconnect() {
        if(gatt == null) {
            Logger.writer.warn(TAG, "Cannot disconnect from NULL device");
            return;
        }

        // gatt is kept, so a later connectDeviceFor reuses the same connection object.
        gatt.disconnect(false);
    }
    //endregion

    //region Audio recording

    /**
     * Turn microphone on and start streaming incoming audio data to the application processor.
     *
     * @param formatProvider Used in order to prepare correct audio format
     * @param listener Callback to tell the caller how the streaming goes
     * @param handler Handler for decoded and ready to use audio samples
     */
    public void startAudio(final AudioFileNamer formatProvider,
                           final RecorderListener listener,
                           final SMManager.RealtimeDecodedAudioHandler handler) {
        // The listener gets the error synchronously on the calling thread. No recorder is created.
        if(gatt == null) {
            if(listener != null) {
                listener.onAudioError(new Throwable("GATT is null"));
            }
            return;
        }
        // A recorder that is still subscribed is allowed to finish first, using the same
        // hasPendingData=true as stopAudio. The new recording starts in its callback.
        if(audioRecorder != null && audioRecorder.getSubscribed()) {
            audioRecorder.runWhenReady(true, new Function1<Boolean, Unit>() {
                @Override
                public synchronized Unit invoke(Boolean aBoolean) {
                    startRecording(formatProvider, listener, handler);
                    return null;
                }
            });
        }
        else {
            startRecording(formatProvider, listener, handler);
        }
    }

    /**
     * Replaces audioRecorder unconditionally and subscribes it to fresh audio notifications.
     * Requires a non-null gatt; only startAudio checks for that. The wrapped listener may be
     * null, in which case its calls are skipped.
     */
    public final synchronized void startRecording(final AudioFileNamer formatProvider,
                                                  final RecorderListener listener,
                                                  final SMManager.RealtimeDecodedAudioHandler handler) {
        audioRecorder = new AudioStreamObserver(formatProvider, new RecorderListener() {
            @Override
            public void onAudioRecordingStarted() {
                Logger.writer.debug(getTag(), "onAudioRecordingStarted");
                if (listener != null) {
                    listener.onAudioRecordingStarted();
                }
            }

            @Override
            public void onAudioDataDiscontinuityDetected() {
                // The exception is created only to give the log a stack trace; it is not thrown.
                Logger.writer.debug(new Exception("Data discontinuity detected"), getTag(),
                        "onAudioDataDiscontinuityDetected");
                if (listener != null) {
                    listener.onAudioDataDiscontinuityDetected();
                }
                // The caller hears about the discontinuity before the stream is stopped with
                // pending data kept.
                stopAudio(true);
            }

            @Override
            public void onAudioProgress(int progress) {
                if (listener != null) {
                    listener.onAudioProgress(progress);
                }
            }

            @Override
            public void onAudioRecordingStopped(Boolean cancelledByHandler, String filePath) {
                Logger.writer.debug(getTag(), "onAudioRecordingStopped: " + filePath + " cancelled=" + cancelledByHandler);
                if (listener != null) {
                    listener.onAudioRecordingStopped(cancelledByHandler, filePath);
                }
            }

            @Override
            public void onAudioError(Throwable cause) {
                Logger.writer.debug(cause, getTag(), "onAudioError");
                if (listener != null) {
                    listener.onAudioError(cause);
                }
                // Errors also stop the stream, after the listener has been told.
                stopAudio(true);
            }
        }, handler);

        // The recorder is the subscriber itself. Subscription work runs on io and samples are
        // delivered on main.
        gatt.subscribeToAudioLeNotifications().subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainScheduler()).subscribe(audioRecorder);
    }

    /**
     * Stops subscribing for BtLe notifications with audio data.
     *
     * @param hasPendingData Passed to the running recorder before it is stopped
     */
    public synchronized void stopAudio(boolean hasPendingData) {
        // Returns silently before the first connection.
        Logger.writer.debug(TAG, "stopAudioLe");
        if(this.gatt == null) {
            return;
        }
        if (audioRecorder != null) {
            // Unsubscribing is deferred until the recorder is ready. audioRecorder is then
            // cleared, so the next startAudio starts immediately instead of waiting.
            audioRecorder.runWhenReady(hasPendingData, new Function1<Boolean, Unit>() {
                @Override
                public synchronized Unit invoke(Boolean aBoolean) {
                    gatt.unsubscribeFromAudioLeNotifications();
                    audioRecorder = null;
                    return null;
                }
            });
        }
        else {
            // With no recorder, notifications are unsubscribed immediately.
            gatt.unsubscribeFromAudioLeNotifications();
        }
    }
    //endregion

    //region Configuration
    /**
     * Listening modes available within the library.
     */
    public enum ListenMode {
        diabled,
        lungs,
        heart,
        custom;
    }
    /**
     * Applies the device settings for the given {@link ListenMode}.
     *
     * @param mode {@link ListenMode} in which device should start working
     * @param listener Callback for result handlers
     */
    public void setListenMode(ListenMode mode, final CompletionCallback listener) {
        // Without a connection, the callback is never called.
        if(gatt == null) {
            return;
        }

        gatt.applyConfig(mode).subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainScheduler()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {}

            @Override
            public void onComplete() {
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onError(Throwable e) {
                if(listener != null) {
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * Switches device to or out of the bootloader mode.
     *
     * @param target Use {@link StethoLib.ConnectionTarget#bootloader} for switching to
     *              bootloader, any other value switches out of it.
     * @param listener Callback
     */
    public void setBootloaderMode(StethoLib.ConnectionTarget target, final CompletionCallback listener) {
        if(gatt == null) {
            return;
        }
        // The callback runs on the io scheduler, not the main one. UI work inside it has to be
        // posted to the main thread.
        gatt.setFlag(target == StethoLib.ConnectionTarget.bootloader).subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.ioScheduler()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if(listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onError(Throwable e) {
                if(listener != null) {
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * Sends the user id to the device and answers its authorization challenge.
     *
     * @param userId User id sent to the device
     * @param cipher Answers the device's challenge with the token
     * @param callback Done/error handler
     */
    public void sendCommand(long userId, AuthOperation.TokenCipher cipher, final CompletionCallback callback) {
        // Unlike setListenMode, a missing connection is reported to the callback synchronously.
        if(gatt == null) {
            if(callback != null) {
                callback.onError(new Throwable("GATT is null"));
            }
            return;
        }
        gatt.sendCommand(userId, cipher).subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainScheduler()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if(callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(Throwable e) {
                if(callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Writes a single byte to the device.
     *
     * @param value Byte to write
     * @param callback Done/error handler
     */
    public void sendByte(byte value, final CompletionCallback callback) {
        if(gatt == null) {
            if(callback != null) {
                callback.onError(new Throwable("GATT is null"));
            }
            return;
        }
        gatt.sendByte(value).subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainScheduler()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if(callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(Throwable e) {
                if(callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Reads a device response and passes it to the callback.
     *
     * @param callback Callback to execute on completion
     */
    public void readDeviceInfo(final ValueCallback<String> callback) {
        if(gatt == null) {
            if(callback != null) {
                callback.onError(new Throwable("GATT is null"));
            }
            return;
        }
        // Every emitted response is passed on, on the io scheduler. The subscription is not kept
        // and cannot be cancelled from here.
        gatt.observeThirdResponse()
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.ioScheduler())
                .subscribe(new EmptyObserver<String>() {
                    @Override
                    public void onNext(String value) {
                        if (callback != null) {
                            callback.onValue(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
    }

    /**
     * Reported by HardwareVersionObserver when the hardware is older than MIN_HARDWARE_VERSION.
     */
    public static class UnsupportedVersionException extends VersionException {
        public UnsupportedVersionException(String passed, String expected) {
            super(passed, expected);
        }
    }

    public static class VersionException extends Throwable {
        public VersionException(String passed, String expected) {

        }
    }

    /**
     * Requests version info from the firmware uploader.
     *
     * @param hardware Hardware version of the device
     * @param firmware Firmware version of the device
     * @param flavor Firmware flavor of the device
     * @param applicationId Identifier of the mobile application
     * @param deviceId Device identifier
     * @return {@link VersionInfo}
     */
    public VersionInfo getVersionInfo(String hardware, String firmware, String flavor, String applicationId, String deviceId) {
        return apiClient.getVersionInfo(hardware, firmware, flavor, applicationId, deviceId);
    }

    /**
     * Assign a valid firmware update provider here before uploading files.
     *
     * @param source Provider used by the firmware uploader
     */
    public void setApiCallback(VersionProvider source) {
        apiClient.setSource(source);
    }

    /**
     * Starts uploading a firmware.
     *
     * @param hardwareVersion Hardware version of the device
     * @param firmwareVersion Firmware version of the device
     * @param firmwareFlavor Firmware flavor of the device
     * @param applicationId Identifier of the mobile application
     * @param deviceId Device identifier
     * @param reboot Set true to reboot the device into the bootloader before uploading
     * @return Upload progress
     */
    public Observable<Integer> uploadFirmware(final String hardwareVersion, final String firmwareVersion,
                                              final String firmwareFlavor, final String applicationId,
                                              final String deviceId, final Boolean reboot) {
        return apiClient.beginUpload(hardwareVersion, firmwareVersion,
                firmwareFlavor, applicationId,
                deviceId, reboot);
    }

    /**
     * Uploads binary data to a partial file assigned to the given parameters.
     *
     * @param hardwareVersion Hardware version of the device
     * @param firmwareVersion Firmware version of the device
     * @param firmwareFlavor Firmware flavor of the device
     * @param applicationId Identifier of the mobile application
     * @param deviceId Device identifier
     * @param firmware Firmware image
     * @return Upload progress
     */
    public Observable<Integer> uploadFirmwareData(final String hardwareVersion, final String firmwareVersion,
                                                  final String firmwareFlavor, final String applicationId,
                                                  final String deviceId,
                                                  final byte[] firmware) {
        // The boolean argument is fixed to true here, whereas uploadFirmware lets the caller
        // choose reboot.
        return apiClient.uploadFirmware(hardwareVersion, firmwareVersion,
                firmwareFlavor, applicationId,
                deviceId, true,
                firmware);
    }

    /**
     * Streams binary data to the device.
     *
     * @param data Data to send
     * @param chunkSize Size of the chunks the data is written in
     * @param listener Listener for the transmitted chunks and the transmission result.
     */
    public void writeData(byte[] data, int chunkSize, final StreamListener listener) {
        // Without a connection this returns silently; the listener gets neither onError nor
        // onComplete.
        if(gatt == null) {
            return;
        }
        gatt.streamData(data, chunkSize)
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainScheduler())
                .subscribe(new Observer<AudioChunk>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so releaseResources can cancel the stream. A later writeData
                        // overwrites it.
                        disposable = d;
                    }

                    @Override
                    public void onNext(AudioChunk value) {
                        if(listener != null) {
                            listener.onData(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(listener != null) {
                            listener.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if(listener != null) {
                            listener.onComplete();
                        }
                    }
                });
    }

    public enum StethoscopeDisplayState {
        logo,
        success,
        fail,
        lungs,
        bodyFront,
        bodyBack,
        bpm,
        bpmDetached,
        bpmAttached,
        bpmResult,
        heart,
        heartDetached,
        heartAttached
    }

    /**
     * Sets the stethoscope display. Skipped when the known firmware version
     * is older than {@link #MIN_FIRMWARE_VERSION}.
     *
     * @param mode Display setting
     * @param callback Done/error handler
     */
    public void setDisplayMode(final GattWriteOperation.DisplayParam mode, CompletionCallback callback) {
        if(gatt == null) {
            return;
        }

        // The gate applies only to a known firmware version. If checkHardwareVersion has not run,
        // the settings are sent anyway. A skipped call never invokes the callback.
        if(firmwareVersion != null && firmwareVersion.compareTo(MIN_FIRMWARE_VERSION) < 0) {
            return;
        }

        // A null token removes every pending Runnable and message on the shared main handler
        // before the new display is applied.
        mainHandler.removeCallbacksAndMessages(null);

        Logger.writer.debug(TAG, "Setting stethoscope NEW display to: " + mode);

        this.gatt.applySettings(mode).subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainScheduler())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if(callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(callback != null) {
                            callback.onError(e);
                        }
                    }
                });
    }

    /**
     * Unsubscribes the MCU GUI notifications.
     */
    public void stopGuiNotifications() {
        if(gatt == null) {
            return;
        }
        try {
            // GuiReader.INSTANCE is a single shared subscriber. Locking on it keeps listener swaps
            // and subscribe or unsubscribe calls from interleaving across threads. Exceptions are
            // only logged and never reach the caller.
            synchronized (GuiReader.INSTANCE) {
                this.gatt.unsubscribeFromNotifications();
            }
        }
        catch (Exception e) {
            Logger.writer.debug(e, TAG, "Error while stopping GUI notifications");
        }
    }

    public void startGuiNotifications(UpdateListener guiListener) {
        if(gatt == null) {
            return;
        }
        try {
            synchronized (GuiReader.INSTANCE) {
                // The listener is set before subscribing, so the first GUI notification already
                // reaches the new listener.
                GuiReader.INSTANCE.setListener(guiListener);
                this.gatt.subscribeToNotifications()
                        .subscribeOn(schedulers.ioScheduler())
                        .observeOn(schedulers.mainScheduler())
                        .subscribe(GuiReader.INSTANCE);
            }
        }
        catch (Exception e) {
            Logger.writer.debug(e, TAG, "Error while starting GUI notifications");
        }
    }
    /**
     * GUI events read while no examination listens (firmware checks) go to this observer.
     */
    public void setFirmwareGuiObserver(UpdateListener observer) {
        GuiReader.INSTANCE.setListener(observer);
    }
    //endregion

    //region Crash logs and debugging

    /**
     * Switches on AT channel and switches to the screen indicated by the screen parameter.
     *
     * @param screen Name of the screen to switch on
     * @param callback Callback once the request is done or exception is thrown
     */
    public void setDebugScreen(final String screen, final ValueCallback<String> callback) {
        if(gatt == null) {
            if(callback != null) {
                callback.onError(new Throwable("GATT is null"));
            }
            return;
        }

        // Sequence: turn the AT channel on, send the command, then turn the channel off on both
        // success and failure. If turning it off fails, the callback can get onValue followed by
        // onError. On the failure path it can get onError twice.
        gatt.setOption(true).subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.ioScheduler()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                gatt.sendAtCommand(screen).subscribeOn(schedulers.ioScheduler())
                        .observeOn(schedulers.mainScheduler())
                        .subscribe(new EmptyObserver<String>() {
                            @Override
                            public void onNext(String value) {
                                // Fire-and-forget with no scheduler. onValue below is called
                                // without waiting for the channel to be off.
                                gatt.setOption(false).subscribe(new CompletableObserver() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Logger.writer.debug(e, getTag(), "Could not stop AT notifications");
                                        if (callback != null) {
                                            callback.onError(e);
                                        }
                                    }
                                });

                                if (callback != null) {
                                    callback.onValue(value);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.writer.debug(e, getTag(), "Could not set debugscreen");
                                // The channel is turned off even when the command failed, so a
                                // failed request does not leave it on.
                                gatt.setOption(false).subscribe(new CompletableObserver() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override public void onError(Throwable et) {
                                        Logger.writer.debug(et, getTag(), "Could not stop AT notifications");
                                        if (callback != null) {
                                            callback.onError(et);
                                        }
                                    }
                                });

                                if(callback != null) {
                                    callback.onError(e);
                                }
                            }
                        });

            }

            @Override
            public void onError(Throwable e) {
                Logger.writer.debug(e, getTag(), "Could not start AT notifications");
                if(callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Turns on the AT channel, reads NVC stacktrace and passes it to the caller.
     *
     * @param callback Callback once read is done
     */
    public void readCrashLog(final ValueCallback<String> callback) {
        if(gatt == null) {
            if(callback != null) {
                callback.onError(new Throwable("GATT is null"));
            }
            return;
        }

        // Same on, read, off sequence as setDebugScreen, with the same possibility of onValue
        // followed by onError.
        gatt.setOption(true).subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.ioScheduler()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                gatt.observeCrashStack().subscribeOn(schedulers.ioScheduler())
                        .observeOn(schedulers.mainScheduler())
                        .subscribe(new EmptyObserver<String>() {
                            @Override
                            public void onNext(String value) {
                                gatt.setOption(false).subscribe(new CompletableObserver() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Logger.writer.debug(e, getTag(), "Could not stop AT notifications");
                                        if (callback != null) {
                                            callback.onError(e);
                                        }
                                    }
                                });

                                if (callback != null) {
                                    callback.onValue(value);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.writer.debug(e, getTag(), "Could not get NVC crash stacktrace");
                                gatt.setOption(false).subscribe(new CompletableObserver() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override public void onError(Throwable et) {
                                        Logger.writer.debug(et, getTag(), "Could not stop AT notifications");
                                        if (callback != null) {
                                            callback.onError(et);
                                        }
                                    }
                                });

                                if(callback != null) {
                                    callback.onError(e);
                                }
                            }
                        });

            }

            @Override
            public void onError(Throwable e) {
                Logger.writer.debug(e, getTag(), "Could not start AT notifications");
                if(callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Turns on the AT channel, reads INITSTAT and passes it to the caller.
     *
     * @param callback Callback once read is done
     */
    public void readInitStatus(final ValueCallback<String> callback) {
        if(gatt == null) {
            if(callback != null) {
                callback.onError(new Throwable("GATT is null"));
            }
            return;
        }

        // Same on, read, off sequence as setDebugScreen, reading INITSTAT instead of sending a
        // command.
        gatt.setOption(true).subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.ioScheduler()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                gatt.observeInitStat().subscribeOn(schedulers.ioScheduler())
                        .observeOn(schedulers.mainScheduler())
                        .subscribe(new EmptyObserver<String>() {
                            @Override
                            public void onNext(String value) {
                                gatt.setOption(false).subscribe(new CompletableObserver() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Logger.writer.debug(e, getTag(), "Could not stop AT notifications");
                                        if (callback != null) {
                                            callback.onError(e);
                                        }
                                    }
                                });

                                if (callback != null) {
                                    callback.onValue(value);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.writer.debug(e, getTag(), "Could not get INITSTAT");
                                gatt.setOption(false).subscribe(new CompletableObserver() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override public void onError(Throwable et) {
                                        Logger.writer.debug(et, getTag(), "Could not stop AT notifications");
                                        if (callback != null) {
                                            callback.onError(et);
                                        }
                                    }
                                });

                                if(callback != null) {
                                    callback.onError(e);
                                }
                            }
                        });

            }

            @Override
            public void onError(Throwable e) {
                Logger.writer.debug(e, getTag(), "Could not start AT notifications");
                if(callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Reads the hardware and firmware versions and reports them through the callback.
     */
    public void checkHardwareVersion(String flavor, final VersionCallback callback) {
        if(gatt == null) {
            if(callback != null) {
                callback.onError(new Throwable("GATT is null"));
            }
            return;
        }
        // Step one of a two-step chain. HardwareVersionObserver parses the second response as the
        // hardware version, then reads the first response as the firmware version. Everything is
        // observed on io, so the callback runs off the main thread. flavor is passed through
        // unchanged into the reported VersionValue.
        gatt.observeSecondResponse()
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.ioScheduler())
                .subscribe(new HardwareVersionObserver(this, callback, flavor));
    }
    //endregion

    //region Utilities
    public static boolean isNetworkAvailable(Context ctx) {
        // Any exception, such as a SecurityException when the network-state permission is missing,
        // gives false instead of propagating.
        boolean result = false;

        try {
            ConnectivityManager mg = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = mg.getActiveNetworkInfo();
            result = info != null && info.isConnected();
        }
        catch (Exception e) {
            Logger.info.warn(TAG, "Error while checking network connection status");
        }

        return result;
    }

    /**
     * firmwareVersion below this makes setDisplayMode a silent no-op. Hardware below
     * MIN_HARDWARE_VERSION makes checkHardwareVersion report UnsupportedVersionException.
     */
    public static final VersionInfo MIN_FIRMWARE_VERSION = new VersionInfo("1.1.7");
    public static final VersionInfo MIN_HARDWARE_VERSION = new VersionInfo("2.2.0");
    //endregion
}
