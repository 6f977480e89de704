/*
 * Builds the use cases the screens run. Each getter makes a new use case over the same Context and
 * ManagersProvider and returns it without running it. The getters that take an argument also pass
 * it to setRequestValues and return the chained result typed only as UseCase, whose first type
 * argument is that request. The others return the concrete class with no request set. A screen
 * hands the result to the loader framework, as MeasurementViewController's onCreateLoader returns
 * getGetConfigurationUseCase() as a Loader, so a fresh use case exists for every loader created.
 */
package com.pelbetor.cordova.plugin.logic.use_cases;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasureList;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasureType;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.ECG;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Pressure;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.SPO2H;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.StethoscopeData;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Temperature;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.TorlarelData;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Weight;
import com.pelbetor.cordova.plugin.logic.domain_objects.video_call.VideoCall;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.configuration.GetConfigurationDevicesUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetAudioFileUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetBloodMeasuresUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetECGsUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastBloodMeasureUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastECGUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastOtoscopeUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastOxygenUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastPressureUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastPulseUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastStethoscopeUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastTemperatureUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastTorlarelUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastWeightUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetOtoscopesUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetOxygensUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetPressuresUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetServerTimeUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetStethoscopesUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetTemperaturesUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetWeightsUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.SetBloodMeasureUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.SetECGUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.SetOtoscopeUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.SetOxygenUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.SetPressureUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.SetPulseUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.SetStethoscopeUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.SetTemperatureUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.SetTorlarelDataUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.SetWeightUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.video_calls_cases.VideoCallHangUpUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.video_calls_cases.VideoCallPickUpUseCase;

/**
 * Creates the use cases the screens run, each over the session's ManagersProvider and with its
 * request values already set. A new instance each call, as a LoaderManager asks for a new loader.
 */
public class UseCaseProvider {
    /**
     * Passed unchanged to every use case made here; MeasurementViewController builds this provider
     * with getActivity().getApplicationContext() rather than the activity itself.
     */
    private final Context context;
    /**
     * One ManagersProvider for all use cases this instance makes, so every one of them works
     * against the same managers; reaching a different ManagersProvider needs a new
     * UseCaseProvider.
     */
    private final ManagersProvider managersProvider;

    /**
     * Neither argument is checked for null; both are stored as given and handed to each use case
     * the getters create.
     */
    public UseCaseProvider(Context context, ManagersProvider managersProvider) {
        this.context = context;
        this.managersProvider = managersProvider;
    }

    /**
     * Named for configuration but builds GetConfigurationDevicesUseCase; MeasurementViewController
     * returns it straight from onCreateLoader, so each loader creation gets a new instance with no
     * request value.
     */
    public GetConfigurationDevicesUseCase getGetConfigurationUseCase() {
        return new GetConfigurationDevicesUseCase(context, managersProvider);
    }

    public GetServerTimeUseCase getGetServerTimeUseCase() {
        return new GetServerTimeUseCase(context, managersProvider);
    }

    /**
     * The GetLast… and Get…s getters from here down take no argument and return the concrete use
     * case class; nothing beyond the two shared references is set on them here.
     */
    public GetLastECGUseCase getGetLastECGUseCase() {
        return new GetLastECGUseCase(context, managersProvider);
    }

    public GetLastOtoscopeUseCase getGetLastOtoscopeUseCase() {
        return new GetLastOtoscopeUseCase(context, managersProvider);
    }

    public GetLastOxygenUseCase getGetLastOxygenUseCase() {
        return new GetLastOxygenUseCase(context, managersProvider);
    }

    public GetLastPressureUseCase getGetLastPressureUseCase() {
        return new GetLastPressureUseCase(context, managersProvider);
    }

    public GetLastPulseUseCase getGetLastPulseUseCase() {
        return new GetLastPulseUseCase(context, managersProvider);
    }

    public GetLastStethoscopeUseCase getGetLastStethoscopeUseCase() {
        return new GetLastStethoscopeUseCase(context, managersProvider);
    }

    public GetLastTemperatureUseCase getGetLastTemperatureUseCase() {
        return new GetLastTemperatureUseCase(context, managersProvider);
    }

    public GetLastTorlarelUseCase getGetLastTorlarelUseCase() {
        return new GetLastTorlarelUseCase(context, managersProvider);
    }

    public GetLastWeightUseCase getGetLastWeightUseCase() {
        return new GetLastWeightUseCase(context, managersProvider);
    }

    public GetECGsUseCase getGetECGsUseCase() {
        return new GetECGsUseCase(context, managersProvider);
    }

    public GetOtoscopesUseCase getGetOtoscopesUseCase() {
        return new GetOtoscopesUseCase(context, managersProvider);
    }

    public GetOxygensUseCase getGetOxygensUseCase() {
        return new GetOxygensUseCase(context, managersProvider);
    }

    public GetPressuresUseCase getGetPressuresUseCase() {
        return new GetPressuresUseCase(context, managersProvider);
    }

    public GetStethoscopesUseCase getGetStethoscopesUseCase() {
        return new GetStethoscopesUseCase(context, managersProvider);
    }

    public GetTemperaturesUseCase getGetTemperaturesUseCase() {
        return new GetTemperaturesUseCase(context, managersProvider);
    }

    public GetWeightsUseCase getGetWeightsUseCase() {
        return new GetWeightsUseCase(context, managersProvider);
    }

    /**
     * From here on each getter calls setRequestValues on the new use case before returning it, so
     * the caller receives it ready to run; e.g. getGetAudioFileUseCase(data) yields a use case
     * whose request is data and whose result type is byte[].
     */
    public UseCase<StethoscopeData, byte[], String> getGetAudioFileUseCase(StethoscopeData stethoscopeData) {
        return new GetAudioFileUseCase(context, managersProvider).setRequestValues(stethoscopeData);
    }

    /**
     * The same BloodMeasureType drives both this list query and getGetLastBloodMeasureUseCase
     * below; only the result type differs, BloodMeasureList here and
     * GetLastBloodMeasureUseCase.OkOutput there.
     */
    public UseCase<BloodMeasureType, BloodMeasureList, String> getGetBloodMeasuresUseCase(BloodMeasureType type) {
        return new GetBloodMeasuresUseCase(context, managersProvider).setRequestValues(type);
    }

    public UseCase<BloodMeasureType, GetLastBloodMeasureUseCase.OkOutput, String> getGetLastBloodMeasureUseCase(BloodMeasureType type) {
        return new GetLastBloodMeasureUseCase(context, managersProvider).setRequestValues(type);
    }

    /**
     * The Set… use cases have Void as their result type, so on success a caller gets no value
     * back; this one and the stethoscope one take their own nested Input class as the request
     * instead of a domain object.
     */
    public UseCase<SetBloodMeasureUseCase.Input, Void, String> getSetBloodMeasureUseCase(SetBloodMeasureUseCase.Input input) {
        return new SetBloodMeasureUseCase(context, managersProvider).setRequestValues(input);
    }

    public UseCase<ECG, Void, String> getSetECGUseCase(ECG ecg) {
        return new SetECGUseCase(context, managersProvider).setRequestValues(ecg);
    }

    public UseCase<Bitmap, Void, String> getSetOtoscopeUseCase(Bitmap image) {
        return new SetOtoscopeUseCase(context, managersProvider).setRequestValues(image);
    }

    /**
     * getSetOxygenUseCase and getSetPulseUseCase both take an SPO2H, so the argument type alone
     * does not tell them apart; which use case class is built decides what is done with it.
     */
    public UseCase<SPO2H, Void, String> getSetOxygenUseCase(SPO2H spo2h) {
        return new SetOxygenUseCase(context, managersProvider).setRequestValues(spo2h);
    }

    public UseCase<Pressure, Void, String> getSetPressureUseCase(Pressure pressure) {
        return new SetPressureUseCase(context, managersProvider).setRequestValues(pressure);
    }

    public UseCase<SPO2H, Void, String> getSetPulseUseCase(SPO2H spo2h) {
        return new SetPulseUseCase(context, managersProvider).setRequestValues(spo2h);
    }

    public UseCase<SetStethoscopeUseCase.Input, Void, String> getSetStethoscopeUseCase(SetStethoscopeUseCase.Input input) {
        return new SetStethoscopeUseCase(context, managersProvider).setRequestValues(input);
    }

    public UseCase<Temperature, Void, String> getSetTemperatureUseCase(Temperature temperature) {
        return new SetTemperatureUseCase(context, managersProvider).setRequestValues(temperature);
    }

    public UseCase<TorlarelData, Void, String> getSetTorlarelDataUseCase(TorlarelData torlarelData) {
        return new SetTorlarelDataUseCase(context, managersProvider).setRequestValues(torlarelData);
    }

    public UseCase<Weight, Void, String> getSetWeightUseCase(Weight weight) {
        return new SetWeightUseCase(context, managersProvider).setRequestValues(weight);
    }

    /**
     * Both video call use cases take a VideoCall as request and also yield a VideoCall, unlike the
     * Set… use cases, which yield Void.
     */
    public UseCase<VideoCall, VideoCall, String> getVideoCallPickUpUseCase(VideoCall videoCall) {
        return new VideoCallPickUpUseCase(context, managersProvider).setRequestValues(videoCall);
    }

    /**
     * Built the same way as the pick-up use case; only the use case class differs.
     */
    public UseCase<VideoCall, VideoCall, String> getVideoCallHangUpUseCase(VideoCall videoCall) {
        return new VideoCallHangUpUseCase(context, managersProvider).setRequestValues(videoCall);
    }
}
