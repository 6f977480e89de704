/* Stand-in for the health-monitor device (it can't be had): a simulated device that the caller
 * drives through these static methods, reached by the SDK stand-in OnBLEService. It is off until
 * switchOn(serial); a scan then links to it. While linked it sends what it is fed, each to the
 * measure the service started: sendTemperature (°C, to the thermometer task), sendSpO2Wave and
 * sendSpO2Result, sendEcgWave and sendEcgResult, sendPressureResult and sendPressureError
 * (OnBLEService.NIBP_ERROR_*), sendBloodEvent, sendBloodResult (mmol/L; µmol/L for uric acid)
 * and sendBloodError (OnBLEService.BLOOD_EVENT_* and BLOOD_ERROR_*), with the strip codes set by
 * setTestPaperCodes.
 * switchOff() drops every link, setCharging(true) puts it on charge. getStartedMeasure() tells the
 * last pressure or blood measure it was asked for, with the cuff's position or the strip code.
 * reset() forgets everything. */
package com.zendatro.whealthService;

import com.zendatro.whealthService.util.ParseByte;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FakeHealthMonitor {
    /** The device's Bluetooth address. */
    public static final String ADDRESS = "00:11:22:33:44:55";

    private static boolean on;
    private static boolean charging;
    private static String serial;
    private static String startedMeasure;
    private static final Map<Integer, String[]> testPaperCodes = new HashMap<>();
    private static final Set<OnBLEService> scanning = new LinkedHashSet<>();
    private static final Set<OnBLEService> links = new LinkedHashSet<>();

    private FakeHealthMonitor() {
    }

    public static synchronized void reset() {
        on = false;
        charging = false;
        serial = null;
        startedMeasure = null;
        testPaperCodes.clear();
        scanning.clear();
        links.clear();
    }

    /** Switches the device on with its serial number; services that are scanning link to it. */
    public static synchronized void switchOn(String serialNumber) {
        serial = serialNumber;
        on = true;
        for (OnBLEService service : new ArrayList<>(scanning)) {
            link(service);
        }
    }

    public static synchronized void switchOff() {
        on = false;
        for (OnBLEService service : linked()) {
            links.remove(service);
            service.unlink();
        }
    }

    public static synchronized void setCharging(boolean onCharge) {
        charging = onCharge;
        if (onCharge) {
            for (OnBLEService service : linked()) {
                service.notifyEvent(OnBLEService.EVENT_CHARGING);
            }
        }
    }

    /** The strip codes the paper module knows for OnBLEService.BLOOD_*. */
    public static synchronized void setTestPaperCodes(int bloodType, String... codes) {
        testPaperCodes.put(bloodType, codes);
    }

    /** One thermometer reading, in °C (sent in hundredths, as the device does). */
    public static void sendTemperature(double celsius) {
        for (OnBLEService service : linked()) {
            service.getThermometerTask().onParsedData(new ParseByte((int) Math.round(celsius * 100), (byte) 1), service.getDevice());
        }
    }

    public static void sendSpO2Wave(int... samples) {
        for (OnBLEService service : linked()) {
            for (int sample : samples) {
                if (service.spO2Listener != null) service.spO2Listener.onSpO2Wave(sample);
            }
        }
    }

    public static void sendSpO2Result(int spo2, int pulseRate) {
        for (OnBLEService service : linked()) {
            if (service.spO2Listener != null) service.spO2Listener.onSpO2Result(spo2, pulseRate);
        }
    }

    public static void sendEcgWave(float... samples) {
        for (OnBLEService service : linked()) {
            for (float sample : samples) {
                if (service.ecgListener != null) service.ecgListener.onECGWave(sample);
            }
        }
    }

    public static void sendEcgResult(int rrMax, int rrMin, int heartRate, int hrv, int mood, int br, long duration) {
        for (OnBLEService service : linked()) {
            if (service.ecgListener != null) service.ecgListener.onECGResult(rrMax, rrMin, heartRate, hrv, mood, br, duration);
        }
    }

    public static void sendPressureResult(int systolic, int diastolic, int pulseRate) {
        for (OnBLEService service : linked()) {
            if (service.nibpListener != null) service.nibpListener.onNIBPResult(systolic, diastolic, pulseRate);
        }
    }

    public static void sendPressureError(int error) {
        for (OnBLEService service : linked()) {
            if (service.nibpListener != null) service.nibpListener.onNIBPError(error);
        }
    }

    public static void sendBloodEvent(int event) {
        for (OnBLEService service : linked()) {
            if (service.bloodListener != null) service.bloodListener.onBloodEvent(event);
        }
    }

    public static void sendBloodResult(double value) {
        for (OnBLEService service : linked()) {
            if (service.bloodListener != null) service.bloodListener.onBloodResult(value);
        }
    }

    public static void sendBloodError(int error) {
        for (OnBLEService service : linked()) {
            if (service.bloodListener != null) service.bloodListener.onBloodError(error);
        }
    }

    /** "pressure arm" or "pressure wrist", or "blood BLOOD_* stripCode"; null when none was started. */
    public static synchronized String getStartedMeasure() {
        return startedMeasure;
    }

    static synchronized void started(String measure) {
        startedMeasure = measure;
    }

    static synchronized void scan(OnBLEService service) {
        if (links.contains(service)) {
            return;
        }
        if (on) {
            link(service);
        } else {
            scanning.add(service);
        }
    }

    static synchronized void stopScan(OnBLEService service) {
        scanning.remove(service);
    }

    static synchronized void unlink(OnBLEService service) {
        links.remove(service);
    }

    static synchronized boolean isCharging() {
        return charging;
    }

    static synchronized String[] getTestPaperCodes(int bloodType) {
        String[] codes = testPaperCodes.get(bloodType);
        return codes != null ? codes.clone() : new String[0];
    }

    private static void link(OnBLEService service) {
        scanning.remove(service);
        links.add(service);
        service.link(ADDRESS, serial);
    }

    private static synchronized List<OnBLEService> linked() {
        return new ArrayList<>(links);
    }
}
