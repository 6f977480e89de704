/*
 * Connects a video consultation to remote-triggered medical device measurements. A signal string
 * from the session sets measureType. The matching fragment manager (health monitor, weight scale
 * or stethoscope) then connects to its device, and onConnected starts the measurement. Each result
 * or failure goes back through VideoManager and is shown in the view. measureType routes activity
 * results, permission results and dialog clicks to one manager. Before any measurement,
 * permissions are checked in the order camera, audio, Bluetooth, and only then does video start.
 * videoManager exists only after setSession, so every callback that sends through it depends on
 * setSession having run first.
 */
package com.pelbetor.cordova.plugin.videoroom;

import android.app.Fragment;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelbetor.cordova.plugin.PermissionsInterface;
import com.pelbetor.cordova.plugin.logic.base.GenericDialogFragment;
import com.pelbetor.cordova.plugin.logic.base.ProgressDialogFragment;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.ECG;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Pressure;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.SPO2H;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Temperature;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Weight;
import com.pelbetor.cordova.plugin.logic.health_monitor.HealthMonitorManager;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.ECGDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.PressureDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.SPO2HDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.TemperatureDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.MeasureFailType;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.MeasureType;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.PressureFailType;
import com.pelbetor.cordova.plugin.logic.iweight.IWeightManager;
import com.pelbetor.cordova.plugin.logic.iweight.models.WeightDTO;
import com.pelbetor.cordova.plugin.logic.iweight.types.WeightFailType;
import com.pelbetor.cordova.plugin.logic.managers.DialogManager;
import com.pelbetor.cordova.plugin.logic.managers.HealthMonitorFragmentManager;
import com.pelbetor.cordova.plugin.logic.managers.IWeightFragmentManager;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.PermissionsDialogHelper;
import com.pelbetor.cordova.plugin.logic.managers.PermissionsManager;
import com.pelbetor.cordova.plugin.logic.managers.RefreshTokenManager;
import com.pelbetor.cordova.plugin.logic.managers.StethoFragmentManager;
import com.pelbetor.cordova.plugin.logic.managers.TorlaRelFragmentManager;
import com.pelbetor.cordova.plugin.logic.managers.StethoscopeFragmentManager;
import com.pelbetor.cordova.plugin.logic.objects.SignalType;
import com.pelbetor.cordova.plugin.logic.torlarel.TorlaRelManager;
import com.pelbetor.cordova.plugin.logic.use_cases.UseCaseProvider;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseHandler;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.logic.use_cases.configuration.GetConfigurationDevicesUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.error_handler.GenericViewControllerErrorHandler;
import com.pelbetor.cordova.plugin.measurement.children.drawer_menu.types.MedicalDeviceType;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.HealthMonitorChargingDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.HealthMonitorOnDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.MeasuringLoadingDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.measuring.PressureSelectionDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring.TorlaRelOnDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring.StethoscopeOnDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.measuring.WeightOnDialogViewController;
import com.pelbetor.cordova.plugin.video.VideoMeasurementInterface;
import com.pelbetor.cordova.plugin.video.VideoRoomViewController;
import com.pelbetor.cordova.plugin.videoroom.video.VideoManager;
import com.pelbetor.cordova.plugin.videoroom.video.types.ConnectionFailType;
import com.pelbetor.cordova.plugin.logic.utils.AppUtils;
import com.pelbetor.cordova.plugin.videoroom.video.utils.ArrayUtils;
import com.opentok.android.Session;
import com.torlarel.examination.LungsExaminationResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Implements the callback interfaces of the device managers, the dialogs, token refresh and
 * permissions, so this one object receives every event the constructor wires up and forwards each
 * one by type or tag.
 */
public class VideoMeasurementImpl implements VideoMeasurementInterface, HealthMonitorFragmentManager.Callback, HealthMonitorOnDialogFragment.Callback, HealthMonitorChargingDialogFragment.Callback, MeasuringLoadingDialogFragment.Callback, IWeightFragmentManager.Callback, WeightOnDialogViewController.Callback, StethoFragmentManager.Callback, TorlaRelOnDialogViewController.Callback, StethoscopeOnDialogViewController.Callback, RefreshTokenManager.Callback, GenericDialogFragment.GenericDialogNavigator, ProgressDialogFragment.ProgressDialogListener, PermissionsManager.PermissionsCallback, PressureSelectionDialogFragment.Callback {

    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    protected final String LOG_TAG = getClass().getSimpleName();
    private VideoRoomViewController viewController;
    /**
     * Server clock minus local clock, in milliseconds. It stays null until the server-time use
     * case succeeds. Whichever of that callback and setSession runs second hands the value to the
     * VideoManager.
     */
    private Long serverTimeStampDiff = null;

    /**
     * Buffer of rounded ECG samples. It is sent to the session in chunks of 300 and flushed once
     * more when the final result arrives.
     */
    ArrayList<Integer> waves = new ArrayList<Integer>();


    private VideoManager videoManager;
    private GetServerTimeUseCaseCallbackImpl getServerTimeUseCaseCallback;
    private GetConfigurationDevicesUseCaseCallbackImpl getConfigurationDevicesUseCaseCallback;
    /**
     * Main-looper handler that runs timeTask, so the connecting indicator is toggled on the UI
     * thread.
     */
    private Handler timeHandler = new Handler(Looper.getMainLooper());
    /**
     * Expiry passed to the constructor. The server-time callback uses it to start token refresh
     * once the clock offset is known.
     */
    private Long expiresAt;

    private ManagersProvider managersProvider;
    private UseCaseProvider useCaseProvider;
    private UseCaseHandler useCaseHandler;
    private DialogManager dialogManager;
    private PermissionsDialogHelper permissionsDialogHelper;

    private TokenInterface tokenDelegate;

    protected GenericViewControllerErrorHandler genericErrorHandler;

    private RefreshTokenManager refreshTokenManager;
    private HealthMonitorFragmentManager healthMonitorFragmentManager;
    private IWeightFragmentManager iWeightFragmentManager;
    private StethoFragmentManager stethoFragmentManager;

    /**
     * Null until the first measurement signal arrives. While it is null, activity results,
     * permission results and dialog clicks belong to the camera/audio/Bluetooth permission chain
     * instead of a device manager.
     */
    MeasureType measureType;

    /**
     * Builds the whole dependency graph in order. The SDK binding and the ManagersProvider come
     * first, because every later object takes the activity or a manager from them. Creating the
     * managers does not connect to any device.
     */
    public VideoMeasurementImpl(VideoRoomViewController viewController, String urlBase, String accessToken, String userId, String clientId, String iweightSdkKey, String iweightSdkSecret, Boolean newStetoscope, Long expiresAt, PermissionsInterface permissionsDelegate, TokenInterface tokenDelegate) {
        this.viewController = viewController;
        this.tokenDelegate = tokenDelegate;
        this.expiresAt = expiresAt;

        IWeightManager.bind(viewController.getActivity(), iweightSdkKey, iweightSdkSecret);

        this.managersProvider = ManagersProvider.createProvider( viewController.getActivity(), urlBase, accessToken, userId, clientId, permissionsDelegate );

        useCaseProvider = new UseCaseProvider( viewController.getActivity().getApplicationContext(), this.managersProvider );
        useCaseHandler = new UseCaseHandler( viewController.getActivity().getLoaderManager() );

        dialogManager = new DialogManager( viewController.getChildFragmentManager(), viewController );
        // The dialog manager sends its generic-dialog clicks and progress-dialog back presses to
        // this object.
        dialogManager.setDependencies(null, this.useCaseProvider, useCaseHandler, this.managersProvider.getImageManager());
        dialogManager.setGenericDialogNavigator(this);
        dialogManager.setProgressDialogListener(this);

        permissionsDialogHelper = new PermissionsDialogHelper( viewController.getActivity(), dialogManager );

        this.genericErrorHandler = new GenericViewControllerErrorHandler( viewController.getActivity(), tokenDelegate, null, dialogManager );


        this.refreshTokenManager = managersProvider.getRefreshTokenManager();
        // With this object as delegate, refresh-token events such as onAuthLost arrive here.
        this.refreshTokenManager.setDelegate( this );




        healthMonitorFragmentManager = new HealthMonitorFragmentManager( viewController, this.managersProvider.getHealthMonitorManager(), this.dialogManager, this.managersProvider.getPermissionsManager(), this );
        // Loading display is turned off for the health monitor manager; the same is done for the
        // weight and stethoscope managers below.
        healthMonitorFragmentManager.setShowLoading( false );

        iWeightFragmentManager = new IWeightFragmentManager( viewController, this.managersProvider.getiWeightManager(), this.dialogManager,this.managersProvider.getPermissionsManager(), this );
        iWeightFragmentManager.setShowLoading( false );

        // The flag chooses which stethoscope implementation is built. Both are used only through
        // the StethoFragmentManager type, so the rest of the class does not depend on the choice.
        if(newStetoscope) {
            stethoFragmentManager = new StethoscopeFragmentManager(viewController, managersProvider, dialogManager, this);
        }else{
            stethoFragmentManager = new TorlaRelFragmentManager(viewController, managersProvider, dialogManager, this);
        }
        stethoFragmentManager.setShowLoading( false );
    }

    /**
     * Flips the connecting flag and passes it to the view, reposting itself every 1000 ms while
     * the view returns true. The indicator therefore alternates once a second until the view stops
     * it or the callback is removed. It is removed on connection, connection failure, cancel and
     * the end of most measurements.
     */
    private Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            connecting = !connecting;
            boolean stillConnecting = viewController.showConnectingHomeDoctor(connecting);
            if(stillConnecting) {
                timeHandler.postDelayed(this,1000);
            }
        }
    };

    @Override
    public void onAuthLost() {
        if ( tokenDelegate != null ) {
            tokenDelegate.onAuthLost();
        }
    }

    @Override
    public void onConnected() {
        timeHandler.removeCallbacks(timeTask);
        videoManager.sendHealthMonitorStatus(true);
        videoManager.sendHealthMonitorMeasuringStatus(false);
        viewController.onConnected();
        switch (measureType) {
            case SPO2H:
                // Waveform samples are ignored for SpO2. Only the final result is sent, and the
                // view shows heart rate and SpO2 on two lines, the second with a percent sign.
                healthMonitorFragmentManager.startMeasure(new HealthMonitorManager.SPO2HListener(){

                    @Override
                    public void onMeasureWave(int value) {

                    }

                    @Override
                    public void onMeasureResult(SPO2HDTO measure) {
                        videoManager.sendMeasure(measure);
                        healthMonitorFragmentManager.stop();
                        viewController.showMeasuringHomeDoctor(false);
                        SPO2H homedoctorSPO2H = SPO2H.createFromDTO( measure );
                        viewController.showHomeDoctorValue( homedoctorSPO2H.getFormattedHeartRate() + "\n" +homedoctorSPO2H.getFormattedSpo2h() + "%");
                    }

                    @Override
                    public void onMeasureError(MeasureFailType reason) {
                        healthMonitorFragmentManager.showErrorDialog( reason );
                        healthMonitorFragmentManager.connectDelayed();
                        videoManager.sendHealthMonitorMeasureFail(reason);
                    }
                });
                break;
            case TEMPERATURE:
                // Temperature readings are judged by processTemperature, which restarts the
                // measurement until enough stable readings arrive, so both counters start at zero.
                // min_diference and lastMeasure are not reset here and keep their values from
                // earlier temperature runs.
                stableCount = 0;
                unstableCount = 0;
                healthMonitorFragmentManager.startMeasure( temperatureListener );
                break;
            case ECG:
                // A fresh buffer for each ECG measurement. Samples left over from an earlier run
                // are dropped.
                waves = new ArrayList<>();
                healthMonitorFragmentManager.startMeasure( new HealthMonitorManager.ECGListener() {

                    @Override
                    public void onMeasureWave(float value) {
                        // Each sample is rounded and buffered. On the 300th sample (size greater
                        // than 299) the buffer becomes an int array and is sent as an "ecg" wave
                        // chunk, then cleared. For example, 650 samples produce chunks at samples
                        // 300 and 600, and 50 stay buffered for the result. The stream conversion
                        // needs API 24, so older devices use ArrayUtils.
                        waves.add(Math.round(value));
                        if(waves.size()>299){
                            int[] numbers;
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                numbers = waves.stream().mapToInt(Integer::intValue).toArray();
                            }else{
                                numbers = ArrayUtils.convertIntegers(waves);
                            }
                            videoManager.sendMeasureWaveArray("ecg", numbers);
                            waves.clear();
                        }
                    }

                    @Override
                    public void onMeasureResult(ECGDTO measure) {
                        // Flushes the samples still buffered, which are fewer than 300 and may be
                        // none. The result's wave is then emptied before the DTO is sent, so
                        // samples travel only through the wave-array channel. The view shows the
                        // HRV value.
                        int[] numbers;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            numbers = waves.stream().mapToInt(Integer::intValue).toArray();
                        }else{
                            numbers = ArrayUtils.convertIntegers(waves);
                        }
                        videoManager.sendMeasureWaveArray("ecg",numbers);
                        waves = new ArrayList<>();
                        measure.setWave(new ArrayList<>());
                        videoManager.sendMeasure(measure);
                        healthMonitorFragmentManager.stop();
                        viewController.showMeasuringHomeDoctor(false);
                        ECG homedoctorECG = ECG.createFromDTO( measure );
                        viewController.showHomeDoctorValue( homedoctorECG.getHrvFormatedValue() + "\nHRV");
                    }

                    @Override
                    public void onMeasureError(MeasureFailType reason) {
                        // An error discards the partial wave buffer before the dialog and the
                        // delayed reconnect.
                        waves = new ArrayList<>();
                        healthMonitorFragmentManager.showErrorDialog( reason );
                        healthMonitorFragmentManager.connectDelayed();
                        videoManager.sendHealthMonitorMeasureFail(reason);
                    }

                });
                break;
            case PRESSURE:
                // The pressure listener handles two kinds of error. A PressureFailType ends the
                // measurement, stops the indicator and shows "Err". A MeasureFailType shows the
                // error dialog and reconnects after a delay, just as the other health-monitor
                // listeners do.
                healthMonitorFragmentManager.startMeasure( new HealthMonitorManager.PressureListener(){
                    @Override
                    public void onMeasureError(PressureFailType reason) {
                        videoManager.sendHealthMonitorMeasureFail(reason);
                        viewController.showHomeDoctorValue("Err");
                        healthMonitorFragmentManager.stop();
                        timeHandler.removeCallbacks(timeTask);
                        viewController.showMeasuringHomeDoctor(false);
                    }

                    @Override
                    public void onMeasureResult(PressureDTO measure) {
                        videoManager.sendMeasure(measure);
                        healthMonitorFragmentManager.stop();
                        timeHandler.removeCallbacks(timeTask);
                        viewController.showMeasuringHomeDoctor(false);
                        Pressure homedoctorPressure = Pressure.createFromDTO( measure );
                        viewController.showHomeDoctorValue(homedoctorPressure.getFormattedSystolicPressure() +"\n" + homedoctorPressure.getFormattedDiastolicPressure());
                    }

                    @Override
                    public void onMeasureError(MeasureFailType reason) {
                        healthMonitorFragmentManager.showErrorDialog( reason );
                        healthMonitorFragmentManager.connectDelayed();
                        videoManager.sendHealthMonitorMeasureFail(reason);
                    }
                });
                break;
            case WEIGHT:
                // Every weight reading is sent and shown, including interim ones. The scale is
                // stopped and the measuring indicator hidden only when the DTO is marked as the
                // final value.
                iWeightFragmentManager.startMeasure(new IWeightManager.WeightListener() {
                    @Override
                    public void onMeasureError(WeightFailType reason) {
                        videoManager.sendIWeightMeasureFail(reason);
                        viewController.showHomeDoctorValue("Err");
                        iWeightFragmentManager.stop();
                        timeHandler.removeCallbacks(timeTask);
                        viewController.showMeasuringHomeDoctor(false);
                    }

                    @Override
                    public void onMeasureResult(WeightDTO measure) {
                        videoManager.sendMeasure(measure);
                        Weight homedoctorWeight = Weight.createFromDTO(measure);
                        viewController.showHomeDoctorValue(homedoctorWeight.getFormattedWeight() +"\nKg");
                        if (measure.isFinalValue()) {
                            iWeightFragmentManager.stop();
                            timeHandler.removeCallbacks(timeTask);
                            viewController.showMeasuringHomeDoctor(false);
                        }
                    }
                });
                break;

            case STETHOSCOPE:
                // Stethoscope measurement, with the view's audio listener passed to the manager.
                // Error, processing and result each call muteAudio(false). A result sends only a
                // finish signal, not the examination data, and wave bytes are ignored.
                stethoFragmentManager.startMeasure(new TorlaRelManager.TorlaRelMeasureListener() {
                    @Override
                    public void onMeasureError(MeasureFailType reason) {
                        videoManager.sendTorlaRelMeasureFail(reason);
                        viewController.showHomeDoctorValue("Err");
                        stethoFragmentManager.stop();
                        viewController.muteAudio(false);
                        timeHandler.removeCallbacks(timeTask);
                        viewController.showMeasuringHomeDoctor(false);
                    }

                    @Override
                    public void onMeasureProcessing() {
                        viewController.muteAudio(false);
                    }

                    @Override
                    public void onMeasureResult(LungsExaminationResult examinationResult) {
                        videoManager.sendTorlaRelMeasureFinish();
                        stethoFragmentManager.stop();
                        viewController.muteAudio(false);
                        timeHandler.removeCallbacks(timeTask);
                        viewController.showMeasuringHomeDoctor(false);
                    }

                    @Override
                    public void onMeasureWave(byte[] bytes, int bytesPerSample, int numberOfChannels, int sampleRate) {
                    }
                },viewController.getAudioListener());
                break;
        }
    }
    /**
     * Temperature stabilisation state used by processTemperature: consecutive acceptable readings,
     * consecutive unstable readings, the previous reading, and the tolerance passed to
     * isStableValue.
     */
    int stableCount = 0;
    int unstableCount = 0;
    Temperature lastMeasure;
    double min_diference=0;

    /**
     * Each reading raises stableCount. An invalid value resets both counters. A reading judged
     * unstable against lastMeasure resets stableCount and raises unstableCount. Once unstableCount
     * is above 2, the next reading adds 0.1 to the tolerance and resets that count, so a noisy
     * sensor is judged more loosely over time. For example, three unstable readings take the
     * tolerance from 0 to 0.1 on the fourth.
     */
    private void processTemperature(TemperatureDTO temperatureDTO) {
        stableCount++;
        if(unstableCount>2){
            unstableCount = 0;
            min_diference = min_diference + 0.1;
            Log.i(LOG_TAG, "min_diference: " + min_diference);
        }
        Temperature homedoctorTemperature = Temperature.createFromDTO(temperatureDTO);
        if(!homedoctorTemperature.isRightValue()){
            stableCount=0;
            unstableCount = 0;
        }else if(!homedoctorTemperature.isStableValue(lastMeasure,min_diference)){
            stableCount=0;
            unstableCount++;
        }
        lastMeasure = homedoctorTemperature;
        // With fewer than three acceptable readings in a row another measurement is started. The
        // third one in a row is marked final and ends the measurement, so at least three readings
        // are always taken.
        if(stableCount<3) {
            healthMonitorFragmentManager.startMeasure(temperatureListener);
        }else{
            temperatureDTO.setFinalValue(true);
            healthMonitorFragmentManager.stop();
            timeHandler.removeCallbacks(timeTask);
            viewController.showMeasuringHomeDoctor(false);
        }
        // Interim readings are also sent and shown, and the final one carries the final-value flag
        // set above. The display appends the º sign.
        videoManager.sendMeasure(temperatureDTO);
        viewController.showHomeDoctorValue(Temperature.createFromDTO(temperatureDTO).getFormattedTemperature() + "\u00ba");
    }

    /**
     * A single listener instance, so processTemperature can restart the measurement with the same
     * callback object.
     */
    private HealthMonitorManager.TemperatureListener temperatureListener=new HealthMonitorManager.TemperatureListener(){
        @Override
        public void onMeasureResult(TemperatureDTO measure) {
            processTemperature(measure);
        }

        @Override
        public void onMeasureError(MeasureFailType reason) {
            healthMonitorFragmentManager.showErrorDialog( reason );
            healthMonitorFragmentManager.connectDelayed();
            videoManager.sendHealthMonitorMeasureFail(reason);
        }
    };

    boolean connecting = false;

    @Override
    public boolean onConnectionFail(ConnectionFailType reason) {
        timeHandler.removeCallbacks(timeTask);
        viewController.showConnectedHomeDoctor(false);
        switch ( reason ) {
            case BLE_OFF:
            case GPS_OFF:
            case NO_PERMISSIONS:
                return false;
            default:
                videoManager.sendHealthMonitorFail(reason);
                return true;
        }
    }

    @Override
    public void onConnecting() {
        // Lets the remote side know a device connection attempt is in progress.
        videoManager.sendHealthMonitorConnecting();
    }

    @Override
    public void onConnectClicked() {
        // These dialog click handlers each forward directly to the manager that owns the dialog.
        // Health monitor dialogs go to healthMonitorFragmentManager, stethoscope dialogs to
        // stethoFragmentManager and weight dialogs to iWeightFragmentManager.
        healthMonitorFragmentManager.onConnectClicked();
    }

    @Override
    public void onCancelClicked() {
        healthMonitorFragmentManager.onCancelClicked();
    }

    @Override
    public void onTorlaRelConnectClicked() {
        stethoFragmentManager.onTorlaRelConnectClicked();
    }

    @Override
    public void onTorlaRelUpdateFail() {
        
    }

    @Override
    public void onStethoCancelClicked() {
        stethoFragmentManager.onStethoCancelClicked();
    }

    @Override
    public void onWeightConnectClicked() {
        iWeightFragmentManager.onWeightConnectClicked();
    }

    @Override
    public void onWeightCancelClicked() {
        iWeightFragmentManager.onWeightCancelClicked();
    }

    @Override
    public void setCredentials(String mPortalToken, long expiresAt) {
        managersProvider.setCredentials(mPortalToken);
        refreshTokenManager.start( expiresAt );
    }

    @Override
    public void setSession(Session mSession) {
        // Each call builds a new VideoManager for the session. If the server time is already
        // known, its offset is applied at once; otherwise the server-time callback applies it
        // later.
        videoManager = new VideoManager( viewController.getActivity(), mSession );
        if(serverTimeStampDiff != null) {
            videoManager.setServerTimeStampDiff(serverTimeStampDiff);
        }
    }

    @Override
    public void sendCamerasInfo(boolean cameraConnected) {
        // Reporting camera info also marks the session as connected on the VideoManager.
        videoManager.sendCamerasInfo(cameraConnected);
        videoManager.setSessionConnected(true);
    }

    @Override
    public void sendCameraChangedFail() {
        videoManager.sendCameraChangedFail();
    }

    @Override
    public void setSessionConnected(boolean connected) {
        videoManager.setSessionConnected(connected);
    }

    @Override
    public void loadViewData() {
        getServerTimeUseCaseCallback = new GetServerTimeUseCaseCallbackImpl( this.viewController, this.genericErrorHandler);
        getConfigurationDevicesUseCaseCallback = new GetConfigurationDevicesUseCaseCallbackImpl( this.viewController, this.genericErrorHandler);
        useCaseHandler.execute( getServerTimeUseCaseCallback );
        useCaseHandler.execute( getConfigurationDevicesUseCaseCallback );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( measureType != null ) {
            switch(measureType) {
                case SPO2H:
                case TEMPERATURE:
                case ECG:
                case PRESSURE:
                    healthMonitorFragmentManager.onActivityResult(requestCode, resultCode, data);
                    break;
                case WEIGHT:
                    iWeightFragmentManager.onActivityResult(requestCode, resultCode, data);
                    break;
                case STETHOSCOPE:
                    stethoFragmentManager.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            checkPermisions();
        }
    }

    @Override
    public void onPermissionsRequested(int requestCode, Collection<String> grantedPermissions, Collection<String> deniedPermissions, Collection<String> neverAskPermissions) {
        if ( measureType != null ) {
            switch(measureType) {
                case SPO2H:
                case TEMPERATURE:
                case ECG:
                case PRESSURE:
                    healthMonitorFragmentManager.onPermissionsRequested(requestCode, grantedPermissions, deniedPermissions, neverAskPermissions);
                    break;
                case WEIGHT:
                    iWeightFragmentManager.onPermissionsRequested(requestCode, grantedPermissions, deniedPermissions, neverAskPermissions);
                    break;
                case STETHOSCOPE:
                    stethoFragmentManager.onPermissionsRequested(requestCode, grantedPermissions, deniedPermissions, neverAskPermissions);
                    break;
            }
        } else {
            switch ( requestCode ) {
                case PermissionsManager.CAMERA_PERMISSION_REQUEST_CODE:
                    cameraPermissionResult( deniedPermissions, neverAskPermissions );
                    break;
                case PermissionsManager.RECORD_AUDIO_REQUEST_CODE:
                    audioPermissionResult( deniedPermissions, neverAskPermissions );
                    break;
                case PermissionsManager.BLUETOOTH_SCAN_REQUEST_CODE:
                    bluetoothPermissionResult( deniedPermissions, neverAskPermissions );
                    break;
            }
        }
    }

    @Override
    public void onSignalReceived(String signal) {
        switch (signal) {
            case "take-spo2h":
                onSignalReceived(SignalType.TAKE_SPO2H);
                break;
            case "take-temperature":
                onSignalReceived(SignalType.TAKE_TEMPERATURE);
                break;
            case "take-blood-pressure":
                onSignalReceived(SignalType.TAKE_PRESSURE);
                break;
            case "take-weight":
                onSignalReceived(SignalType.TAKE_WEIGHT);
                break;
            case "take-auscultation":
                onSignalReceived(SignalType.TAKE_AUSCULTATION);
                break;
                case "take-ecg":
                onSignalReceived(SignalType.TAKE_ECG);
                break;
                case "cancel-measurement":
                onSignalReceived(SignalType.CANCEL_MEASURE);
                if(viewController.getAudioListener()!=null) {
                    viewController.getAudioListener().onAudioRecordFinish();
                }
                break;
        }

    }

    public void onSignalReceived(SignalType signal) {
        // Take signals set measureType. Cancel stops every manager, unmutes audio and hides all
        // dialogs, whatever the current type, and leaves measureType unchanged.
        switch ( signal ){
            case TAKE_SPO2H:
                measureType = MeasureType.SPO2H;
                break;
            case TAKE_TEMPERATURE:
                measureType = MeasureType.TEMPERATURE;
                break;
            case TAKE_ECG:
                measureType = MeasureType.ECG;
                break;
            case TAKE_PRESSURE:
                measureType = MeasureType.PRESSURE;
                break;
            case TAKE_WEIGHT:
                measureType = MeasureType.WEIGHT;
                break;
            case TAKE_AUSCULTATION:
                measureType = MeasureType.STETHOSCOPE;
                break;
            case CANCEL_MEASURE:
                timeHandler.removeCallbacks(timeTask);
                healthMonitorFragmentManager.stop();
                iWeightFragmentManager.stop();
                stethoFragmentManager.stop();
                viewController.muteAudio(false);

                healthMonitorFragmentManager.hideAllDialogs();
                iWeightFragmentManager.hideAllDialogs();
                stethoFragmentManager.hideAllDialogs();
                viewController.showConnectedHomeDoctor(false);
                break;
        }
        // Any signal other than cancel or camera change starts a device connection. Pressure first
        // needs the band position, so it goes through checkPressureTypeBand, which may wait for a
        // dialog answer. Other types connect at once and start the blinking indicator. For
        // example, "take-weight" sets WEIGHT and calls iWeightFragmentManager.connect().
        if ( signal != SignalType.CANCEL_MEASURE && signal != SignalType.CHANGE_CAMERA ) {
            if ( measureType == MeasureType.PRESSURE ) {
                checkPressureTypeBand();
            } else {
                if ( signal == SignalType.TAKE_AUSCULTATION ) {
                    stethoFragmentManager.connect();
                } else {
                    if ( signal == SignalType.TAKE_WEIGHT ) {
                        iWeightFragmentManager.connect();
                    } else {
                        healthMonitorFragmentManager.connect();
                    }
                }
                timeHandler.post(timeTask);
                viewController.showConnectingHomeDoctor(true);
            }
        }
    }

    private void checkPressureTypeBand() {
        // A stored null means no position is known yet, so the user is asked. Otherwise the stored
        // wrist (true) or arm (false) choice is used directly.
        Boolean isPressureTypeBandWrist =  managersProvider.getSpManager().isPressureTypeBandWrist();
        if ( isPressureTypeBandWrist == null ) {
            showIsMeasureWristDialog();
        } else {
            connectPressureBand( isPressureTypeBandWrist );
        }
    }

    private void connectPressureBand( Boolean isMeasureWrist ) {
        // Sets the measuring position on the health monitor before connecting. The rest matches
        // the connect step in onSignalReceived.
        managersProvider.getHealthMonitorManager().setMeasurePosistion( isMeasureWrist );
        healthMonitorFragmentManager.connect();
        timeHandler.post(timeTask);
        viewController.showConnectingHomeDoctor(true);
    }

    @Override
    public void onGenericDialogCancelClick(String tag) {

        // The popup is always hidden first. For permission dialogs the same permission is then
        // checked again, so a cancelled dialog is shown again until the permission is resolved.
        // "Critical" only hides the popup.
        dialogManager.hidePopUpFragment();
        switch ( tag ) {
            case "NETWORK_ERROR":
                dialogManager.hideLoadingFragment();
                break;
            case "camera_permissions_dialog":
            case "never_ask_camera_dialog":
                checkCameraPermisions();
                break;
            case "audio_permissions_dialog":
            case "never_ask_audio_dialog":
                checkAudioPermisions();
                break;
            case "bluetooth_scan_dialog":
            case "never_ask_bluetooth_scan_dialog":
                checkBluetoothPermisions();
                break;
            case "Critical":
                break;
        }
    }

    @Override
    public void onGenericDialogLeftClick(String tag) {
        // For camera tags the whole chain restarts from the camera. For audio and Bluetooth tags
        // only that step and the ones after it are checked again. Any other tag just hides the
        // popup.
        switch ( tag ) {
            case "camera_permissions_dialog":
            case "never_ask_camera_dialog":
                checkPermisions();
                break;
            case "bluetooth_scan_dialog":
            case "never_ask_bluetooth_scan_dialog":
                checkBluetoothPermisions();
                break;
            case "audio_permissions_dialog":
            case "never_ask_audio_dialog":
                checkAudioPermisions();
                break;
            default:
                dialogManager.hidePopUpFragment();
        }
    }

    @Override
    public void onGenericDialogRightClick(String tag) {
        // During a measurement the click goes to the active manager. Before any measurement, the
        // never-ask dialogs open the app's settings screen for a result, and the return from it is
        // handled in onActivityResult.
        dialogManager.hidePopUpFragment();
        if ( measureType != null ) {
            switch(measureType) {
                case SPO2H:
                case TEMPERATURE:
                case ECG:
                case PRESSURE:
                    healthMonitorFragmentManager.onGenericDialogRightClick(tag);
                    break;
                case WEIGHT:
                    iWeightFragmentManager.onGenericDialogRightClick(tag);
                    break;
                case STETHOSCOPE:
                    stethoFragmentManager.onGenericDialogRightClick(tag);
                    break;
            }
        } else {
            switch ( tag ) {
                case "never_ask_camera_dialog":
                case "never_ask_bluetooth_scan_dialog":
                case "never_ask_audio_dialog":
                    AppUtils.startAppDetailSettingsForResult( viewController );
                    break;
            }
        }
    }

    @Override
    public void onGenericDialogSingleClick(String tag) {
            // Permission dialog confirmations ask the system for that permission. This object is
            // the callback and the request code names the chain step. Bluetooth scan and connect
            // are requested only on API 31 (S) and above. "Error" dismisses the popup. Other tags
            // go to the active manager and are ignored while measureType is null.
            switch ( tag ) {
                case "camera_permissions_dialog":
                    this.managersProvider.getPermissionsManager().requestPermissions( viewController, new String[]{ "android.permission.CAMERA" }, this, PermissionsManager.CAMERA_PERMISSION_REQUEST_CODE );
                    break;
                case "audio_permissions_dialog":
                    this.managersProvider.getPermissionsManager().requestPermissions( viewController, new String[]{ "android.permission.RECORD_AUDIO" }, this, PermissionsManager.RECORD_AUDIO_REQUEST_CODE );
                    break;
                case "bluetooth_scan_dialog":
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                        this.managersProvider.getPermissionsManager().requestPermissions( viewController, new String[]{ "android.permission.BLUETOOTH_SCAN","android.permission.BLUETOOTH_CONNECT" }, this, PermissionsManager.BLUETOOTH_SCAN_REQUEST_CODE );
                    }
                    break;
                case "Error":
                    dialogManager.dismissPopUpFragment();
                    break;
                default:
                    if ( measureType != null ) {
                        switch(measureType) {
                            case SPO2H:
                            case TEMPERATURE:
                            case ECG:
                            case PRESSURE:
                                healthMonitorFragmentManager.onGenericDialogSingleClick(tag);
                                break;
                            case WEIGHT:
                                iWeightFragmentManager.onGenericDialogSingleClick(tag);
                                break;
                            case STETHOSCOPE:
                                stethoFragmentManager.onGenericDialogSingleClick(tag);
                                break;
                        }
                    }
            }
    }

    @Override
    public void onRequestPermissionResult( int requestCode, String[] permissions, int[] grantResults) {
        // Hands system results to the permissions manager. This object was passed to it as the
        // callback in requestPermissions.
        this.managersProvider.getPermissionsManager().onRequestPermissionResult( requestCode, permissions, grantResults );
    }

    @Override
    public void progressDialogOnBackPressed() {

    }

    @Override
    public void checkPermisions() {
        checkCameraPermisions();
    }

    // CAMERA Handler
    private void checkCameraPermisions() {
        // If no request is needed and the permission is granted, the audio step follows. If no
        // request is needed but it is not granted, the never-ask dialog is shown. If a request is
        // needed, the explanatory dialog is shown, and its confirmation triggers the system
        // request.
        if ( !this.managersProvider.getPermissionsManager().arePermissionRequestRequired( new String[]{ "android.permission.CAMERA" }, viewController ) ) {
            if ( this.managersProvider.getPermissionsManager().arePermissionsGranted( new String[]{ "android.permission.CAMERA" } ) ) {
                checkAudioPermisions();
            } else {
                permissionsDialogHelper.showNeverAskAgainCameraDialog();
            }
        } else {
            permissionsDialogHelper.showCameraPermissionsDialog();
        }
    }

    /**
     * Never-ask takes precedence over a plain denial. Only when nothing was denied does the chain
     * move on to audio.
     */
    private void cameraPermissionResult(Collection<String> deniedPermissions, Collection<String> neverAskPermissions) {
        if ( !neverAskPermissions.isEmpty() ) {
            permissionsDialogHelper.showNeverAskAgainCameraDialog();
        } else if ( deniedPermissions.isEmpty() ) {
            checkAudioPermisions();
        } else {
            permissionsDialogHelper.showCameraDeniedPermissionsDialog();
        }
    }

    // AUDIO Handler
    private void checkAudioPermisions() {
        // Same decision as the camera step, using RECORD_AUDIO, with the Bluetooth step next.
        if ( !this.managersProvider.getPermissionsManager().arePermissionRequestRequired( new String[]{ "android.permission.RECORD_AUDIO" }, viewController ) ) {
            if ( this.managersProvider.getPermissionsManager().arePermissionsGranted( new String[]{ "android.permission.RECORD_AUDIO" } ) ) {
                checkBluetoothPermisions();
            } else {
                permissionsDialogHelper.showNeverAskAgainAudioDialog();
            }
        } else {
            permissionsDialogHelper.showAudioPermissionsDialog();
        }
    }

    private void audioPermissionResult(Collection<String> deniedPermissions, Collection<String> neverAskPermissions) {
        // Never-ask wins over denial. Only when nothing was denied does the chain move on to
        // Bluetooth.
        if ( !neverAskPermissions.isEmpty() ) {

            permissionsDialogHelper.showNeverAskAgainAudioDialog();
        } else if ( deniedPermissions.isEmpty() ) {
            checkBluetoothPermisions();
        } else {

            permissionsDialogHelper.showAudioDeniedPermissionsDialog();
        }
    }

    // BLUETOOTH Handler
    private void checkBluetoothPermisions() {
        // Bluetooth scan and connect are runtime permissions only from API 31 (S). On older
        // versions any popup is dismissed and video starts directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {

            if ( !this.managersProvider.getPermissionsManager().arePermissionRequestRequired( new String[]{ "android.permission.BLUETOOTH_SCAN","android.permission.BLUETOOTH_CONNECT" }, viewController ) ) {
                if ( this.managersProvider.getPermissionsManager().arePermissionsGranted( new String[]{ "android.permission.BLUETOOTH_SCAN","android.permission.BLUETOOTH_CONNECT" } ) ) {
                    startConnect();
                } else {
                    permissionsDialogHelper.showNeverAskBluetoothAgainDialog();
                }
            } else {
                permissionsDialogHelper.showBluetoothPermissionsDialog();
            }
        }else{
            dialogManager.dismissPopUpFragment();
            startConnect();
        }
    }

    private void bluetoothPermissionResult(Collection<String> deniedPermissions, Collection<String> neverAskPermissions) {
        // Never-ask wins over denial. Only when nothing was denied does the video start.
        if ( !neverAskPermissions.isEmpty() ) {
            permissionsDialogHelper.showNeverAskBluetoothAgainDialog();

        } else if ( deniedPermissions.isEmpty() ) {
            startConnect();
        } else {
            permissionsDialogHelper.showBluetoothDeniedPermissionsDialog();
        }
    }

    /**
     * The end of the permission chain, reached only after every required permission is granted.
     */
    private void startConnect() {
        viewController.initVideo();
    }

    private void showIsMeasureWristDialog() {
        // Asks for arm or wrist placement. The answer arrives in onArmClicked or onWristClicked on
        // this object.
        PressureSelectionDialogFragment dialogFragment = PressureSelectionDialogFragment.newInstance();
        dialogFragment.setCallback(this);
        dialogManager.showPopUpFragment(dialogFragment, PressureSelectionDialogFragment.class.getSimpleName());
    }

    @Override
    public void onArmClicked(boolean setByDefault) {
        if ( setByDefault ) {
            managersProvider.getSpManager().setPressureTypeBand( false );
        }
        connectPressureBand( false );
    }

    @Override
    public void onWristClicked( boolean setByDefault ) {
        if ( setByDefault ) {
            managersProvider.getSpManager().setPressureTypeBand( true );
        }
        connectPressureBand( true );
    }

    /**
     * Stores the default pressure band position from the configured device list. If both are
     * configured, the arm wins over the wrist. If neither is, the stored value is removed, so the
     * next pressure measurement asks through the dialog.
     */
    private class GetConfigurationDevicesUseCaseCallbackImpl extends UseCaseCallbackImpl<Void, GetConfigurationDevicesUseCase.OkOutput, String> {

        GetConfigurationDevicesUseCaseCallbackImpl( Fragment context, UseCaseCallback.ErrorHandler errorHandler ) {
            super( context, errorHandler );
        }

        @Override
        public Loader<UseCaseResponse<GetConfigurationDevicesUseCase.OkOutput, String>> onCreateLoader(int id, Bundle args) {
            return useCaseProvider.getGetConfigurationUseCase();
        }

        @Override
        public void onSuccess(GetConfigurationDevicesUseCase.OkOutput response) {
            super.onSuccess( response );
            ArrayList<MedicalDeviceType> devices = response.getDevices();
            if ( devices.contains( MedicalDeviceType.HEALTH_MONITOR_ARM ) ) {
                managersProvider.getSpManager().setPressureTypeBand( false );
            } else if ( devices.contains( MedicalDeviceType.HEALTH_MONITOR_WRIST ) ) {
                managersProvider.getSpManager().setPressureTypeBand( true );
            } else {
                managersProvider.getSpManager().removePressureTypeBandWrist();
            }
        }
    }

    /**
     * Computes the offset between server and local clocks. For example, a server time of
     * 12:00:05.000 read at a local 12:00:03.000 gives +2000 ms. The offset goes to the
     * VideoManager if one exists, and to the token refresh manager, which then starts with the
     * constructor's expiry.
     */
    private class GetServerTimeUseCaseCallbackImpl extends UseCaseCallbackImpl <Void, Date, String> {

        GetServerTimeUseCaseCallbackImpl(Fragment context, UseCaseCallback.ErrorHandler errorHandler) {
            super( context, errorHandler );
        }

        @Override
        public Loader<UseCaseResponse<Date, String>> onCreateLoader(int id, Bundle args) {
            return useCaseProvider.getGetServerTimeUseCase();
        }

        @Override
        public void onSuccess(Date serverTime) {
            super.onSuccess( serverTime );
            serverTimeStampDiff = serverTime.getTime() - new Date().getTime();
            if(videoManager != null) {
                videoManager.setServerTimeStampDiff(serverTimeStampDiff);
            }
            if ( refreshTokenManager != null ) {
                // The difference is computed again here with a new local Date, so it may differ by
                // a few milliseconds from serverTimeStampDiff.
                refreshTokenManager.setServerTimeStampDiff( serverTime.getTime() - new Date().getTime() );
                refreshTokenManager.start( expiresAt );
            }
        }

        @Override
        public void onError(String message) {
            super.onError( message );
        }
    }
}
