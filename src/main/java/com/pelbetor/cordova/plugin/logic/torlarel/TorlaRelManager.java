/*
 * Wraps the stethoscope SDK to connect to a Bluetooth device, run firmware updates, record lung
 * examinations and stream decoded audio to callers. connect builds a fresh SDK manager, and the
 * SDK then reports connection and firmware state back through the listener methods this class
 * implements. Almost every result goes to the caller's listeners through a main-looper Handler,
 * and each listener field is checked again when the posted task runs, because disconnect or
 * stopMeasure may have cleared it. startMeasure drives an examination whose processing path
 * depends on the auscultation mode. Client tokens and ids are fetched synchronously from a REST
 * service whenever the SDK asks for them.
 */
package com.pelbetor.cordova.plugin.logic.torlarel;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.MeasureFailType;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.TorlaRelTokenDTO;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.TorlaRelTokenDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.torlarel.TorlaRel2Services;
import com.pelbetor.cordova.plugin.video.customs.CustomAudioListener;
import com.pelbetor.cordova.plugin.videoroom.video.types.ConnectionFailType;
import com.torlarel.api.Consents;
import com.torlarel.api.ConsentsEnum;
import com.torlarel.api.ExaminationConfig;
import com.torlarel.api.LungsAuscultationModes;
import com.torlarel.api.LungsExamination;
import com.torlarel.api.LungsExaminationConfig;
import com.torlarel.api.SMDevice;
import com.torlarel.api.SMFirmwareProvider;
import com.torlarel.api.SMFirmwareUpdateListener;
import com.torlarel.api.SMManager;
import com.torlarel.api.SMManagerListener;
import com.torlarel.api.TorlaRel;
import com.torlarel.api.interfaces.ExaminationStateListener;
import com.torlarel.api.interfaces.SMLogHandler;
import com.torlarel.examination.LungsExaminationResult;
import com.torlarel.examination.PatientInfo;
import com.torlarel.lib.VersionInfo;
import com.torlarel.ui.LungsExaminationView;
import com.torlarel.ui.RecordingIndicatorView;

import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class TorlaRelManager implements SMFirmwareUpdateListener, SMManagerListener {

    /**
     * Receives firmware update events, each delivered on the main thread after update() has
     * started an update.
     */
    public interface TorlaRelUpdateListener {
        void onUpdateStarted();
        void onUpdateProgress(int percentage);
        void onFirmwareUpdateFinished(boolean success);
    }

    /**
     * onUpdateAvailable(true) means the device reported a required update, and false means an
     * optional one; either replaces the onConnected call.
     */
    public interface TorlaRelConnectListener extends StethoConnectListener {
        void onUpdateAvailable(boolean update);
    }

    /**
     * onMeasureResult gets the processed examination, which is also kept for getResults.
     */
    public interface TorlaRelMeasureListener extends StethoMeasureListener {
        void onMeasureResult(LungsExaminationResult examResult);
    }

    /**
     * Resolves to the runtime subclass's simple name, so subclasses log under their own tag.
     */
    private final String LOG_TAG = this.getClass().getSimpleName();
    private final Context context;

    private String torlaRelApiKey;
    private long clientId = 0;
    private final String userId;
    private final String urlBase;

    /**
     * Listener fields are written from the caller's thread and read inside main-looper tasks and
     * SDK callbacks; a null value silently drops events.
     */
    private TorlaRelUpdateListener torlaRelUpdateListener;
    private TorlaRelConnectListener torlaRelConnectListener;
    private TorlaRelMeasureListener measureListener;

    private CustomAudioListener torlaRelAudioListener;
    /**
     * Collects amplified audio on the worker thread until it holds more than 2047 bytes, then is
     * flushed to the measure listener.
     */
    private ByteArrayOutputStream buffer;

    /**
     * True from connect until the first connect outcome; onDeviceNotFound only reports a failure
     * while it is set, so a late not-found event is ignored.
     */
    private boolean connecting = false;
    /**
     * Every listener call is posted here so callers always receive events on the main thread,
     * whatever SDK thread raised them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private SMManager smManager;
    private LungsExamination exam;

    /**
     * Static, so all instances share one worker thread and queue their audio tasks on it in post
     * order.
     */
    private static Handler workerHandler;
    private static HandlerThread workerThread = new HandlerThread("TorlaRelThread");
    private LungsExaminationResult examinationResult;

    /**
     * The server and auscultation modes are read when startMeasure builds a new examination
     * config; the auscultation mode is also read live by the audio handler and examination
     * callbacks.
     */
    private ExaminationConfig.ServerModes serverMode = ExaminationConfig.ServerModes.ExaminationResultSimple;
    private LungsAuscultationModes lungsAuscultationMode = LungsAuscultationModes.Simple;

    private TorlaRel2Services torlaRel2Services;

    public TorlaRelManager(Context context, TorlaRel2Services torlaRel2Services, String urlBase, String userId) {
        this.buffer = new ByteArrayOutputStream();

        this.context = context;
        this.torlaRel2Services = torlaRel2Services;
        this.urlBase = urlBase;
        this.userId = userId;
    }

    /**
     * Unboxing a null clientId here throws a NullPointerException.
     */
    public void setCredentials(String torlaRelApiKey, Long clientId) {
        this.torlaRelApiKey = torlaRelApiKey;
        this.clientId = clientId;
    }

    /**
     * Restarts from a clean state: disconnect stops any scan and measurement and drops the old
     * listener before the new one is stored. A successful connection is reported later by
     * onDeviceConnected, or directly below when a device is already connected.
     */
    public void connect(TorlaRelConnectListener listener) {
        this.disconnect();
        connecting = true;
        measureListener = null;
        torlaRelConnectListener = listener;

        // The middleware's address is the setting torlarel_server_address
        TorlaRel torlaRel = new TorlaRel(context, authProvider, context.getString(R.string.torlarel_server_address), smLogHandler);
        smManager = torlaRel.getSMManager(this, this);
        smManager.setDecodedAudioHandler(realtimeDecodedAudioHandler);
        // Fails the attempt with DEVICE_OFF after 60 seconds unless stopScan removes this callback
        // first.
        handler.postDelayed(stopScanRunnable, 60000);
        if (this.gpsEnabled() && this.bluetoothEnabled()) {

            // Device lookup and search block, so they run off the main thread; only listener calls
            // are posted back.
            new Thread(() -> {
                try {
                    SMDevice device = smManager.getConnectedDevice();

                    if (device == null) {
                        handler.post(() -> {
                            if (torlaRelConnectListener != null) {
                                torlaRelConnectListener.onConnecting();
                            }
                        });
                        smManager.disconnectFromDevice();
                        // Only the first found device is used; an empty result leaves device null,
                        // and the timeout or onDeviceNotFound then reports the failure.
                        List<SMDevice> foundDevices = smManager.searchForDevices(true, 20000);
                        if (foundDevices.size() > 0) {
                            device = foundDevices.get(0);
                        };

                        if (device != null) {
                            try {
                                // Success comes back asynchronously through onDeviceConnected, and
                                // a failure here is only logged.
                                smManager.connectToDevice(device);
                            } catch (Exception e) {
                                Log.e(LOG_TAG, e.toString());
                            }
                        }
                    } else {
                        // Already connected: cancel the timeout and report success without going
                        // through onDeviceConnected.
                        stopScan();
                        handler.post(() -> {
                            if (torlaRelConnectListener != null) {
                                connecting = false;
                                torlaRelConnectListener.onConnected();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Do nothing
                }
            }).start();
        } else {
            // Nothing is searched, so the timeout is cancelled; location off is reported ahead of
            // Bluetooth off when both are off.
            handler.removeCallbacks(stopScanRunnable);
            if (!this.gpsEnabled()) {
                handler.post(() -> {
                    if (torlaRelConnectListener != null) {
                        torlaRelConnectListener.onConnectionFail(ConnectionFailType.GPS_OFF);
                    }
                });
            } else {
                handler.post(() -> {
                    if (torlaRelConnectListener != null) {
                        torlaRelConnectListener.onConnectionFail(ConnectionFailType.BLE_OFF);
                    }
                });
            }
        }
    }

    /**
     * Runs the start callback the SDK handed over with the last update-available or
     * update-required event; without one, the listener is told at once that the update failed.
     */
    public void update(TorlaRelUpdateListener listener) {
        torlaRelUpdateListener = listener;
        if (doFirmwareUpdate != null) {
            doFirmwareUpdate.invoke();
        } else {
            handler.post(() -> {
                if (listener != null) {
                    listener.onFirmwareUpdateFinished(false);
                }
            });
        }
    }

    /**
     * Set by onFirmwareUpdateAvailable and onFirmwareUpdateRequired, cleared by
     * onFirmwareUpdateFinished; while it is set, onDeviceConnected does not report onConnected.
     */
    private kotlin.jvm.functions.Function0<kotlin.Unit> doFirmwareUpdate;

    public void setTorlaRelAudioListener(CustomAudioListener torlaRelAudioListener) {
        this.torlaRelAudioListener = torlaRelAudioListener;
    }

    //** Required interface methods for SMFirmwareUpdateListener */
    @Override
    public void onFirmwareCheckFailed() {
        Log.e(LOG_TAG, "onFirmwareCheckFailed");
    }

    @Override
    public void onFirmwareNotSupported() {
        Log.e(LOG_TAG, "onFirmwareNotSupported");
    }

    @Override
    public void onFirmwareUpdateAvailable(VersionInfo version, VersionInfo oldVersion, Function0<Unit> onStarted) {
        Log.e(LOG_TAG, "onFirmwareUpdateAvailable");
        // Keeping the callback lets the caller choose when update() starts the update.
        doFirmwareUpdate = onStarted;
        handler.post(() -> {
            if (torlaRelConnectListener != null) {
                connecting = false;
                // false marks the update as optional, against true in onFirmwareUpdateRequired.
                torlaRelConnectListener.onUpdateAvailable(false);
            }
        });
    }

    @Override
    public void onFirmwareUpdateRequired(VersionInfo version, VersionInfo oldVersion, Function0<Unit> onStarted) {
        Log.e(LOG_TAG, "onFirmwareUpdateRequired");
        doFirmwareUpdate = onStarted;
        handler.post(() -> {
            if (torlaRelConnectListener != null) {
                connecting = false;
                torlaRelConnectListener.onUpdateAvailable(true);
            }
        });
    }

    @Override
    public void onFirmwareUpdateStarted() {
        Log.e(LOG_TAG, "onFirmwareUpdateStarted");
        handler.post(() -> {
            if (torlaRelUpdateListener != null) {
                torlaRelUpdateListener.onUpdateStarted();
            }
        });
    }

    @Override
    public void onFirmwareUpdateProgress(int progress) {
        Log.e(LOG_TAG, "onFirmwareUpdateProgress");
        handler.post(() -> {
            if (torlaRelUpdateListener != null) {
                torlaRelUpdateListener.onUpdateProgress(progress);
            }
        });
    }

    @Override
    public void onFirmwareUpdateFinished(boolean success) {
        Log.e(LOG_TAG, "onFirmwareUpdateFinished");
        // Cleared before notifying, so a following onDeviceConnected can report onConnected again.
        doFirmwareUpdate = null;
        handler.post(() -> {
            if (torlaRelUpdateListener != null) {
                torlaRelUpdateListener.onFirmwareUpdateFinished(success);
            }
        });
    }

    //** Required interface methods for SMManagerListener */

    @Override
    public void onHardwareNotSupported() {
        Log.e(LOG_TAG, "onHardwareNotSupported");
    }

    @Override
    public void onSdkTooOld() {
        Log.e(LOG_TAG, "onSdkTooOld");
    }

    @Override
    public void onBluetoothDisabled() {
        Log.e(LOG_TAG, "onBluetoothDisabled");
    }

    @Override
    public void onDeviceConnected(SMDevice device) {
        Log.i(LOG_TAG, "onDeviceConnected");
        stopScan();
        handler.post(() -> {
            // doFirmwareUpdate is read when the task runs on the main thread, so a pending update
            // suppresses onConnected and the caller acts on onUpdateAvailable instead.
            if (torlaRelConnectListener != null && doFirmwareUpdate == null) {
                connecting = false;
                torlaRelConnectListener.onConnected();
            }
        });
    }

    @Override
    public void onDeviceDisconnected() {
        Log.e(LOG_TAG, "onDeviceDisconnected");
        handler.post(() -> {
            if (measureListener != null) {
                // Disconnects are only surfaced as measurement errors; with no measurement
                // running, they are just logged.
                measureListener.onMeasureError(MeasureFailType.DEVICE_OFF);
            }
        });
    }

    @Override
    public void onDeviceNotFound() {
        Log.e(LOG_TAG, "onDeviceNotFound");
        handler.post(() -> {
            // Clearing connecting first makes this failure report at most once per connect
            // attempt.
            if (torlaRelConnectListener != null && connecting) {
                connecting = false;
                stopScan();
                torlaRelConnectListener.onConnectionFail(ConnectionFailType.DEVICE_OFF);
            }
        });
    }

    @Override
    public void onDeviceReconnectNeeded() {
        Log.e(LOG_TAG, "onDeviceReconnectNeeded");
    }

    @Override
    public void onDeviceUnauthorized() {
        Log.e(LOG_TAG, "onDeviceUnauthorized");
    }

    @Override
    public void onLocationServicesDisabled() {
        Log.e(LOG_TAG, "onLocationServicesDisabled");
    }

    @Override
    public void onNetworkStateChanged(boolean available) {
        Log.e(LOG_TAG, "onNetworkStateChanged");
    }

    @Override
    public void onPermissionsMissing(String[] missingPermissions) {
        Log.e(LOG_TAG, "onPermissionsMissing -> " + Arrays.toString(missingPermissions));
        if (torlaRelConnectListener != null) {
            // Called directly rather than posted, so the listener runs on whichever thread the SDK
            // uses for this callback.
            torlaRelConnectListener.onConnectionFail(ConnectionFailType.NO_PERMISSIONS);
        }
    }

    private Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            // Posting again keeps the stop and the DEVICE_OFF report on the main looper; the
            // failure is reported whether or not a connect is still in progress.
            handler.post(() -> {
                stopScan();
                if (torlaRelConnectListener != null) {
                    Log.d(LOG_TAG, "onConnectionFail -> DEVICE_OFF");
                    torlaRelConnectListener.onConnectionFail(ConnectionFailType.DEVICE_OFF);
                }
            });
        }
    };

    /**
     * Cancels the SDK search and removes the pending 60-second timeout, so a connection that
     * succeeded or failed earlier is never reported as DEVICE_OFF as well.
     */
    private void stopScan() {
        if (smManager != null) {
            smManager.cancelSearchForDevices();
        }
        handler.removeCallbacks(stopScanRunnable);
    }

    /**
     * Order matters: the scan and measurement stop while the listeners are still set, so
     * stopMeasure can finish the audio listener before the device link is dropped. Any SDK
     * exception is only logged.
     */
    public void disconnect() {
        try {
            stopScan();
            stopMeasure();
            torlaRelConnectListener = null;
            if (smManager != null) {
                smManager.disconnectFromDevice();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
        }
    }

    private boolean gpsEnabled() {
        // From API 23 onward the secure LOCATION_MODE setting is read, and a missing setting
        // counts as disabled; older releases are treated as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                int locationMode= Settings.Secure.getInt(context.getContentResolver(),Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                return false;
            }
        } else {
            return true;
        }
    }

    private boolean bluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth, which is treated as disabled.
        if (bluetoothAdapter == null) {
            return false;
        } else {
            return bluetoothAdapter.isEnabled();
        }
    }

    public void setSimpleExamination() {
        this.serverMode = ExaminationConfig.ServerModes.ExaminationResultSimple;
    }

    public void setUploadDisable() {
        this.serverMode = ExaminationConfig.ServerModes.UploadDisabled;
    }

    public void setSimpleLungsAuscultationMode() {
        this.lungsAuscultationMode = LungsAuscultationModes.Simple;
    }

    public LungsAuscultationModes getLungsAuscultationMode() {
        return lungsAuscultationMode;
    }

    public void setProLungsAuscultationMode() {
        this.lungsAuscultationMode = LungsAuscultationModes.Pro;
    }

    /**
     * A fresh examination is built unless redo is true and one already exists; with redo set, the
     * existing examination is reused and redo() is called instead of start(). The state listener
     * and views are bound again on every call, so callbacks always reach the listener passed in
     * this time.
     */
    public void startMeasure(RecordingIndicatorView progress, LungsExaminationView leExamination, final TorlaRelMeasureListener listener, boolean redo) {
        measureListener = listener;
        if (!redo || exam == null) {
            // Fixed patient data: the birthday lies a constant number of days before now, and the
            // patient is a fixed male profile.
            final Date birthday = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(13505));
            final PatientInfo patient = new PatientInfo(birthday, new Date(), PatientInfo.Genders.Male, 178d, 75d);

            Consents consents = SMManager.Companion.getUserConsents();
            // Every consent item the SDK lists is marked accepted before the config is built.
            for (ConsentsEnum consent : consents.getItems()) {
                consent.setAccepted(true);
            }

            // Results are stored under Downloads/TorlaRel/<yyyyMMdd>; Locale.US keeps the folder
            // name in ASCII digits whatever the device locale.
            File saveFolder = getDonwloadFolder(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
            final LungsExaminationConfig config = new LungsExaminationConfig(
                    patient,
                    consents,
                    saveFolder,
                    serverMode,
                    lungsAuscultationMode,
                    null,
                    false,
                            null
            );
            // Any previous examination is finished before the manager creates a new one.
            if (exam != null) {
                exam.finish();
            }
            exam = smManager.initLungsExamination(config);
            exam.setFrontVisible(true);
        }
        // Replaces any earlier visibility listener with one that does nothing; returning null
        // satisfies the callback's return type.
        exam.setFrontVisibleChangedListener(v -> null);
        exam.setExaminationStateListener(new ExaminationStateListener<LungsExaminationResult>() {
            @Override
            public void onWavRecorded(String fileSavePath) {
                Log.e(LOG_TAG, "onWavRecorded " + fileSavePath);
                // In Pro mode the processing notice is sent once the WAV file exists, because
                // processing starts later in onExaminationProcessingPossible.
                if (lungsAuscultationMode == LungsAuscultationModes.Pro) {
                    handler.post(() -> {
                        if (listener != null) {
                            listener.onMeasureProcessing();
                        }
                    });
                }
            }

            @Override
            public void onExaminationComplete() {
                Log.e(LOG_TAG, "onMeasureResult");
                handler.post(() -> {
                    if (listener != null) {
                        listener.onMeasureProcessing();
                    }
                });
                // Simple mode processes right after completion; Pro mode waits for
                // onExaminationProcessingPossible(true), so each result is produced by only one of
                // the two paths.
                if (lungsAuscultationMode != LungsAuscultationModes.Pro) {
                    exam.process(executedExamDTO -> {
                        if (executedExamDTO instanceof LungsExaminationResult) {
                            // Stored before the main-thread post so getResults already returns it
                            // when the listener runs.
                            examinationResult = (LungsExaminationResult) executedExamDTO;
                            handler.post(() -> {
                                if (listener != null) {
                                    listener.onMeasureResult((LungsExaminationResult) executedExamDTO);
                                }
                            });
                        }
                        // The callback must return a value, and null satisfies its return type.
                        return null;
                    });
                }
            }

            @Override
            public void onExaminationCancelled() {
                Log.e(LOG_TAG, "onExaminationCancelled");
            }

            @Override
            public void onError(ExaminationStateListener.ExaminationError examinationError) {
                Log.e(LOG_TAG, "onError  " + examinationError.getMessage());
            }

            @Override
            public void onJackStateChanged(ExaminationStateListener.SMJackStates smJackStates) {

            }

            @Override
            public void onExaminationProcessingPossible(boolean b) {
                Log.e(LOG_TAG, "onExaminationProcessingPossible -> " + (b ? "true" : "false"));

                // A false flag is only logged; processing starts only once the SDK reports it as
                // possible in Pro mode.
                if (lungsAuscultationMode == LungsAuscultationModes.Pro && b) {
                    exam.process(executedExamDTO -> {
                        if (executedExamDTO instanceof LungsExaminationResult) {
                            examinationResult = (LungsExaminationResult) executedExamDTO;
                            handler.post(() -> {
                                // The audio stream is closed once, before the result is delivered,
                                // and the listener is dropped so stopMeasure will not close it
                                // again.
                                if (torlaRelAudioListener != null) {
                                    Log.d(LOG_TAG, "onAudioRecordFinish");
                                    torlaRelAudioListener.onAudioRecordFinish();
                                    torlaRelAudioListener = null;
                                }
                                if (listener != null) {
                                    listener.onMeasureResult((LungsExaminationResult) executedExamDTO);
                                }
                            });
                        }
                        return null;
                    });
                }
            }
        });
        // The view and the examination are linked both ways: the examination sends UI events to
        // the view, and the view controls the examination.
        if (leExamination != null) {
            exam.setExaminationUiListener(leExamination);
            leExamination.setLungsExaminationController(exam);
        }
        if (progress != null) {
            exam.setRecordingIndicator(progress);
        }
        // Any exception from start or redo reaches the caller as DEVICE_OFF, posted to the main
        // thread.
        try {
            if (!redo) {
                exam.start();
            } else {
                exam.redo();
            }
        } catch (Exception e) {
            handler.post(() -> {
                if (listener != null) {
                    listener.onMeasureError(MeasureFailType.DEVICE_OFF);
                }
            });
        }
    }

    /**
     * Builds public Downloads/TorlaRel/<date> without creating any directory; for example,
     * "20240101" becomes Downloads/TorlaRel/20240101.
     */
    private static File getDonwloadFolder(String date) {
        File dwnldsPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "TorlaRel");
        File saveFolder = new File(dwnldsPath, date);
        return saveFolder;
    }

    /**
     * Clearing measureListener first stops queued audio tasks and disconnect events from reaching
     * the old listener. Errors from finish are swallowed, so stopping always goes on to close the
     * audio listener.
     */
    public void stopMeasure() {
        measureListener = null;
        try {
            if (exam != null) {
                exam.finish();
            }
        } catch (Exception e) {
            // Do nothing
        }
        if (torlaRelAudioListener != null) {
            Log.d(LOG_TAG, "onAudioRecordFinish");
            torlaRelAudioListener.onAudioRecordFinish();
            torlaRelAudioListener = null;
        }
    }

    /**
     * The SDK calls these on its own threads, and each call blocks on a REST request.
     */
    private TorlaRel.AuthProvider authProvider = new TorlaRel.AuthProvider() {
        @Override
        public String getClientToken() {
            Log.i(LOG_TAG, "getClientToken");
            // User API to request the client token

            return obtainClientToken();
        }

        @Override
        public String renewClientToken() {
            Log.i(LOG_TAG, "renewClientToken");
            // User API to request the client token

            return obtainClientToken();
        }

        @Override
        public long getClientId() {
            Log.i(LOG_TAG, "getClientId");
            // Makes its own request, separate from the token request; the Long result is unboxed
            // to long here.
            return obtainClientId();
        }
    };

    private SMLogHandler smLogHandler = new SMLogHandler() {
        @Override
        public void log(int logType, String message, Throwable exception) {
            // Warnings and errors are both logged at error level, and every other level is
            // dropped.
            switch (logType) {
                case android.util.Log.WARN:
                    Log.e(LOG_TAG, message);
                    break;
                case android.util.Log.ERROR:
                    Log.e(LOG_TAG, message, exception);
                    break;
            }
        }

        @Override
        public int getLogVerbosity() {
            return 0;
        }
    };

    /**
     * Only Pro mode forwards audio. With an audio listener set, each decoded chunk passes straight
     * through; otherwise, while a measurement runs, chunks are amplified and batched on the worker
     * thread. Bits per sample divided by 8 gives bytes per sample, so 16-bit audio passes 2.
     */
    private SMManager.RealtimeDecodedAudioHandler realtimeDecodedAudioHandler = data -> {
        if (lungsAuscultationMode == LungsAuscultationModes.Pro) {
            if (torlaRelAudioListener != null) {
                torlaRelAudioListener.onAudioRecordRead(data.getBuffer(), data.getBitsPerSample() / 8, data.getChannelCount(), data.getSamplingRate());
            } else if (measureListener != null) {
                // The worker thread runs these tasks in post order, so appends to buffer never
                // interleave.
                workerHandler().post(() -> {
                    try {
                        buffer.write(adjustVolume(data.getBuffer(), 4f));
                        // A batch is flushed only once it holds more than 2047 bytes; with
                        // 512-byte chunks, the fourth chunk takes it to 2048 and triggers
                        // onMeasureWave, which runs on the worker thread rather than the main one.
                        if (buffer.size() > 2047) {
                            // Checked again inside the task because stopMeasure may have cleared
                            // the listener after the task was queued.
                            if (measureListener != null) {
                                measureListener.onMeasureWave(buffer.toByteArray(), data.getBitsPerSample() / 8, data.getChannelCount(), data.getSamplingRate());
                            }
                            buffer.reset();
                            // An audio listener set while audio was being batched is told
                            // recording has started after the next flush.
                            if (torlaRelAudioListener != null) {
                                torlaRelAudioListener.onAudioRecordStart();
                            }
                        }
                    } catch (IOException ex) {
                        Log.e(LOG_TAG, ex.getMessage());
                    }
                });
            }
        }
    };

    @Override
    public SMFirmwareProvider getFirmwareProvider() {
        return null;
    }

    /**
     * Returns the most recent processed result from either mode; it is null before the first one,
     * and starting a new measurement does not clear it.
     */
    public LungsExaminationResult getResults() {
        return examinationResult;
    }

    /**
     * Blocks the calling thread until the first response, with the request running on the IO
     * scheduler. Any request error becomes a response holding an empty token, and a null token
     * also becomes "", so the SDK always gets a non-null string.
     */
    private String obtainClientToken() {
        String torlaRelClientToken = torlaRel2Services.getTorlaRelToken(getTorlaRelTokenServiceUrl(), userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.trampoline())
                .onErrorReturn(throwable -> {
                    TorlaRelTokenDataResponse response = new TorlaRelTokenDataResponse();
                    TorlaRelTokenDTO torlaRelToken = new TorlaRelTokenDTO();
                    torlaRelToken.setToken("");
                    response.setTorlaRelTokenResponse(torlaRelToken);
                    return response;
                })
                .blockingFirst()
                .getTorlaRelTokenResponse()
                .getToken();

        if (torlaRelClientToken == null) {
            torlaRelClientToken = "";
        }

        return torlaRelClientToken;
    }

    /**
     * Blocks like obtainClientToken; a failed request or a null id both yield 0.
     */
    private Long obtainClientId() {
        Long clientId = torlaRel2Services.getTorlaRelToken(getTorlaRelTokenServiceUrl(), userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.trampoline())
                .onErrorReturn(throwable -> {
                    TorlaRelTokenDataResponse response = new TorlaRelTokenDataResponse();
                    TorlaRelTokenDTO torlaRelToken = new TorlaRelTokenDTO();
                    torlaRelToken.setClientId(0L);
                    response.setTorlaRelTokenResponse(torlaRelToken);
                    return response;
                })
                .blockingFirst()
                .getTorlaRelTokenResponse()
                .getClientId();

        if (clientId != null) {
            return clientId;
        } else {
            return 0L;
        }
    }

    private String getTorlaRelTokenServiceUrl() {
        // Nothing is inserted between the parts, so urlBase needs a trailing slash: "api/" gives
        // "api/v1/stetho-me/token".
        return urlBase.concat("v1/stetho-me/token");
    }

    /**
     * Treats the input as 16-bit little-endian samples and multiplies each by volume. With a gain
     * of 4, bytes {0x10, 0x00} (16) become {0x40, 0x00} (64), and 10000 becomes 40000, which is
     * clipped to 32767.
     */
    private byte[] adjustVolume(byte[] audioSamples, float volume) {
        byte[] array = new byte[audioSamples.length];
        for (int i = 0; i < array.length; i += 2) {
            // convert byte pair to int
            short high = audioSamples[i + 1];
            short low = audioSamples[i];

            // Masking with 0xff undoes byte sign extension: low byte 0xF0 is -16 as a byte and
            // would otherwise set every high bit when ORed.
            high = (short) ((high & 0xff) << 8);
            low = (short) (low & 0xff);

            short res = (short) (high | low);
            // The float product is clipped to the short range before being narrowed back to a
            // short.
            res = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, res * volume));

            // convert back
            array[i] = (byte) res;
            // Shifting right by 8 takes the high byte, and the byte cast keeps only its low 8
            // bits.
            array[i + 1] = (byte) (res >> 8);
        }
        return array;
    }

    /**
     * The first call starts the shared thread and binds a Handler to its looper, and later calls
     * reuse that Handler.
     */
    private Handler workerHandler() {
        if (workerHandler == null) {
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }

        return workerHandler;
    }
}
