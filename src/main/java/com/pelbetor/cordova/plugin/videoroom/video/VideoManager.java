/*
 * Turns health-monitor, scale and camera events into OpenTok session signals. Each public method
 * builds a DTO, serializes it to JSON with Gson and hands it with a type string to sendSignal.
 * sendSignal sends only while a session exists and has been marked connected. Timestamps are
 * shifted by a shared server offset, then formatted as ISO 8601 in CET: to the second for status
 * and measures, to the millisecond for wave samples. Callers should set the offset and mark the
 * session connected before sending; otherwise signals carry unshifted device time or are dropped
 * with a log warning.
 */
package com.pelbetor.cordova.plugin.videoroom.video;

import android.app.Activity;
import android.util.Log;

import com.pelbetor.cordova.plugin.logic.health_monitor.models.ECGDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.MeasureDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.PressureDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.SPO2HDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.TemperatureDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.WaveDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.WavesDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.MeasureFailType;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.PressureFailType;
import com.pelbetor.cordova.plugin.logic.iweight.models.WeightDTO;
import com.pelbetor.cordova.plugin.logic.iweight.types.WeightFailType;
import com.pelbetor.cordova.plugin.logic.objects.DevicesDTO;
import com.pelbetor.cordova.plugin.logic.objects.SignalStatusDTO;
import com.pelbetor.cordova.plugin.videoroom.video.types.ConnectionFailType;
import com.pelbetor.cordova.plugin.videoroom.video.utils.CameraUtils;
import com.google.gson.Gson;
import com.opentok.android.Session;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class VideoManager {

    protected final String LOG_TAG = getClass().getSimpleName();

    private Activity activity;
    private Session session;
    /**
     * Both shared formatters are pinned to CET in the constructor, so output does not depend on
     * the device zone; the Z pattern appends a numeric offset such as +0100, and the milliseconds
     * variant adds .SSS for wave samples.
     */
    private SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    private SimpleDateFormat iso8601MilisecondsFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());

    /**
     * Gate for sendSignal: it stays false until setSessionConnected(true), and while false every
     * signal is logged and dropped, not queued.
     */
    private boolean sessionConnected = false;

    private final Gson gson = new Gson();

    /**
     * Milliseconds added to device time to get server time; 0 leaves device time unchanged.
     */
    private Long serverTimeStampDiff = 0L;

    public VideoManager(Activity activity, Session session) {
        this.activity = activity;
        this.session = session;
        iso8601Format.setTimeZone(TimeZone.getTimeZone("CET"));
        iso8601MilisecondsFormat.setTimeZone(TimeZone.getTimeZone("CET"));
    }

    /**
     * The value must be non-null, since getServerTime unboxes it when adding; each call replaces
     * the previous offset rather than adding to it.
     */
    public void setServerTimeStampDiff(Long serverTimeStampDiff) {
        Log.i(LOG_TAG, "serverTimeStampDiff -> " + serverTimeStampDiff);
        this.serverTimeStampDiff = serverTimeStampDiff;
    }

    public void setSessionConnected(boolean sessionConnected) {
        this.sessionConnected = sessionConnected;
    }

    public void sendCameraChangedFail() {
        sendSignal("camera-changed-error", "");
    }

    /**
     * Both conditions must hold; otherwise the type and payload go to the warning log and are
     * discarded with no retry.
     */
    public void sendSignal(String type, String data) {
        if (session != null && sessionConnected) {
            session.sendSignal(type, data);
            Log.i(LOG_TAG, "type: " + type + " data: " + data);
        } else {
            Log.w(LOG_TAG, "type: " + type + " data: " + data);
            Log.w(LOG_TAG, "sendSignal -> session == null || !sessionConnected");
        }
    }

    /**
     * Every payload except the empty camera-changed-error data passes through here.
     */
    public String serialize(Object object) {
        return gson.toJson(object);
    }

    /** Send measure as a session signal, with the timestamp shifted to server time */
    public void sendMeasure(final TemperatureDTO measure) {
        // The DTO's own timestamp is overwritten in place, so the caller's object ends up holding
        // server time; passing the same DTO twice shifts it twice (diff 500: 1000 becomes 1500,
        // then 2000).
        measure.setTimestamp(getServerTime(measure.getTimestamp()).getTime());
        sendMeasure("temperature", measure, measure.getTimestamp());
    }

    public void sendMeasure(final SPO2HDTO measure) {
        measure.setTimestamp(getServerTime(measure.getTimestamp()).getTime());
        sendMeasure("spo2h", measure, measure.getTimestamp());
    }

    public void sendMeasure(final PressureDTO measure) {
        measure.setTimestamp(getServerTime(measure.getTimestamp()).getTime());
        sendMeasure("blood_pressure", measure, measure.getTimestamp());
    }

    public void sendMeasure(final WeightDTO measure) {
        measure.setTimestamp(getServerTime(measure.getTimestamp()).getTime());
        sendMeasure("weight", measure, measure.getTimestamp());
    }

    public void sendMeasure(final ECGDTO measure) {
        measure.setTimestamp(getServerTime(measure.getTimestamp()).getTime());
        sendMeasure("ecg", measure, measure.getTimestamp());
    }

    /**
     * Weight, TorlaRel and health monitor failures all share the "hm-measure-fail" type. The
     * receiver can tell them apart only by the status string.
     */
    public void sendIWeightMeasureFail(WeightFailType weightFailType) {
        sendSignal("hm-measure-fail",
                serialize(new SignalStatusDTO(weightFailType.getType(), iso8601Format.format(getServerTime()))));
    }

    /** Send device connecting status */
    public void sendHealthMonitorConnecting() {
        // Shares the hm-connected type with sendHealthMonitorStatus; the status field holds
        // connecting here and true or false there.
        sendSignal("hm-connected",
                serialize(new SignalStatusDTO("connecting", iso8601Format.format(getServerTime()))));
    }

    /** Send connection fail */
    public void sendHealthMonitorFail(ConnectionFailType connectionFailType) {
        sendSignal("hm-connection-fail",
                serialize(new SignalStatusDTO(connectionFailType.getType(), iso8601Format.format(getServerTime()))));
    }

    public void sendTorlaRelMeasureFail(MeasureFailType measureFailType) {
        sendSignal("hm-measure-fail",
                serialize(new SignalStatusDTO(measureFailType.getType(), iso8601Format.format(getServerTime()))));
    }

    /**
     * finish goes on the same hm-measurement type as readings and wave samples, but as a status
     * object rather than a MeasureDTO.
     */
    public void sendTorlaRelMeasureFinish() {
        sendSignal("hm-measurement",
                serialize(new SignalStatusDTO("finish", iso8601Format.format(getServerTime()))));
    }

    public void sendHealthMonitorMeasureFail(MeasureFailType measureFailType) {
        sendSignal("hm-measure-fail",
                serialize(new SignalStatusDTO(measureFailType.getType(), iso8601Format.format(getServerTime()))));
    }

    public void sendHealthMonitorMeasureFail(PressureFailType pressureFailType) {
        sendSignal("hm-measure-fail",
                serialize(new SignalStatusDTO(pressureFailType.getType(), iso8601Format.format(getServerTime()))));
    }

    /** Send wave values with a millisecond timestamp */
    public void sendMeasureWaveArray(String type, int[] waves) {
        // The timestamp is the current server time at sending, not a time taken from the samples,
        // and it is given to the millisecond, unlike the status signals.
        sendSignal("hm-measurement",
                serialize(new MeasureDTO(type, new WavesDTO(waves), iso8601MilisecondsFormat.format(getServerTime()))));
    }

    public void sendMeasureWave(String type, int wave) {
        sendSignal("hm-measurement",
                serialize(new MeasureDTO(type, new WaveDTO(wave), iso8601MilisecondsFormat.format(getServerTime()))));
    }

    /**
     * The timestamp must already be shifted, so it is formatted directly without adding the offset
     * again; e.g. device time 10000 with diff -2000 arrives here as 8000, formatted in CET with
     * the milliseconds dropped.
     */
    private void sendMeasure(String type, Object object, Long timestamp) {
        sendSignal("hm-measurement",
                serialize(new MeasureDTO(type, object, iso8601Format.format(new Date(timestamp)))));
    }

    /** Send the available cameras */
    public void sendCamerasInfo(boolean hasUSBCamera) {
        // front is always listed first; usb is added only when the flag says a USB camera is
        // present.
        if (hasUSBCamera) {
            sendCameras(new String[]{"front", "usb"});
        } else {
            sendCameras(new String[]{"front"});
        }
    }

    public void sendCamerasInfo() {
        // Same result as the boolean overload, but CameraUtils detects the USB camera from the
        // activity.
        if (CameraUtils.hasUSBCamera(activity)) {
            sendCameras(new String[]{"front", "usb"});
        } else {
            sendCameras(new String[]{"front"});
        }
    }

    public void sendCameras(String[] cameras) {
        sendSignal("camera-info", serialize(new DevicesDTO(cameras)));
    }

    /** Send health monitor connection status */
    public void sendHealthMonitorStatus(boolean status) {
        // The boolean goes out as the string true or false inside the status field, not as a JSON
        // boolean.
        sendSignal("hm-connected",
                serialize(new SignalStatusDTO(status ? "true" : "false", iso8601Format.format(getServerTime()))));
    }

    /**
     * error selects measure_error, otherwise measuring; both share the hm-measurement type with
     * readings.
     */
    public void sendHealthMonitorMeasuringStatus(boolean error) {
        sendSignal("hm-measurement",
                serialize(new SignalStatusDTO(error ? "measure_error" : "measuring", iso8601Format.format(getServerTime()))));
    }


    private Date getServerTime() {
        // Current device time plus the offset.
        return getServerTime(new Date().getTime());
    }

    private Date getServerTime(Long timestamp) {
        // Adds the offset in milliseconds; e.g. timestamp 1,000,000 and diff 250 give 1,000,250.
        return new Date(timestamp + serverTimeStampDiff);
    }

}
