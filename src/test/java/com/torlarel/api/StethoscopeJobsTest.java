package com.torlarel.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.torlarel.api.interfaces.ExaminationStateListener;
import com.torlarel.api.interfaces.RecordingIndicatorUiListener;
import com.torlarel.data.AudioPoint;
import com.torlarel.data.AudioPoint.AudioPointStates;
import com.torlarel.examination.ExaminationResult;
import com.torlarel.examination.PatientInfo;
import com.torlarel.lib.FakeTorlaRelStethoscope;
import com.torlarel.lib.R;
import com.torlarel.lib.VersionInfo;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.MiddlewareServer;
import kotlin.Unit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's public calls at work against the stethoscope stand-in and the middleware stand-in (at
 * the SDK's server address setting): search, connect, examinations recorded from the device's
 * button and checked by the middleware, live audio, firmware updates.
 */
@RunWith(RobolectricTestRunner.class)
public class StethoscopeJobsTest {
    static final int RATE = 12000;
    static MiddlewareServer middleware;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Context context;
    SMManager sm;
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    final List<Double> progress = Collections.synchronizedList(new ArrayList<>());

    @AfterClass
    public static void stopMiddleware() {
        if (middleware != null) middleware.stop();
        middleware = null;
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        if (middleware == null) {
            URI address = URI.create(context.getString(R.string.torlarel_server_address));
            middleware = MiddlewareServer.start(address.getPort(), MiddlewareServer.DEFAULT_DEVICE_KEY);
        }
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        for (ConsentsEnum consent : SMManager.Companion.getUserConsents().getItems()) consent.setAccepted(true);
        TorlaRel torlaRel = new TorlaRel(context, new TorlaRel.AuthProvider() {
            public long getClientId() { return 7; }

            public String getClientToken() { return "client-token"; }

            public String renewClientToken() { return "client-token"; }
        }, context.getString(R.string.torlarel_server_address), new com.torlarel.api.interfaces.SMLogHandler() {
            public void log(int p, String m, Throwable t) { System.out.println("SDKLOG " + m + (t != null ? " " + t : "")); }
            public int getLogVerbosity() { return 2; }
        });
        sm = torlaRel.getSMManager(managerListener, firmwareListener);
    }

    //region Jobs
    @Test
    public void searchConnectsReadsVersionsAndSerialAndAuthenticates() throws Exception {
        // before a device is connected, an examination does not start
        LungsExamination early = sm.initLungsExamination(lungsConfig(ExaminationConfig.ServerModes.ExaminationResultSimple, LungsAuscultationModes.Simple));
        early.setExaminationStateListener(stateListener);
        early.start();
        assertEquals(List.of("error BluetoothCommunicationError"), events);
        events.clear();

        FakeTorlaRelStethoscope device = device("6.2.21", MiddlewareServer.DEFAULT_DEVICE_KEY);
        SMDevice connected = connect(device);

        assertEquals(List.of("connected TorlaRel 2.4.0 (6.2.21), SN=TR-0001"), events);
        assertEquals(new VersionInfo("6.2.21").toString(), connected.getFirmwareVersion().toString());
        assertEquals("2.4.0", connected.getHardwareVersion().toString());
        assertEquals("TR-0001", connected.getSerialNumber());
        assertTrue(device.isAuthorized());
        assertEquals(7, device.getUserId());
        assertTrue(middleware.requests().contains("POST /v2/auth"));
        assertEquals(List.of("AT+INITSTAT?", "AT+NVCGET=0,2"), device.getAtCommands());
        sm.disconnectFromDevice();
        device.switchOff();
    }

    @Test
    public void aDeviceWhoseChallengeTheMiddlewareCannotAnswerIsUnauthorized() throws Exception {
        FakeTorlaRelStethoscope device = device("6.2.21", "another-device-k".getBytes());
        List<SMDevice> found = onWorker(() -> sm.searchForDevices(true, 5000));
        onWorker(() -> { sm.connectToDevice(found.get(0)); return null; });

        assertEquals(List.of("unauthorized"), events);
        assertFalse(device.isAuthorized());
        assertNull(sm.getConnectedDevice());
        device.switchOff();
    }
    //endregion

    //region The device and the middleware
    FakeTorlaRelStethoscope device(String firmware, byte[] key) {
        FakeTorlaRelStethoscope device = new FakeTorlaRelStethoscope("00:11:22:33:44:55", "2.4.0", firmware, "TR-0001", key);
        device.switchOn();
        return device;
    }

    SMDevice connect(FakeTorlaRelStethoscope device) throws Exception {
        List<SMDevice> found = onWorker(() -> sm.searchForDevices(true, 5000));
        assertEquals(1, found.size());
        onWorker(() -> { sm.connectToDevice(found.get(0)); return null; });
        return sm.getConnectedDevice();
    }

    LungsExaminationConfig lungsConfig(ExaminationConfig.ServerModes serverMode, LungsAuscultationModes mode) {
        Date now = new Date();
        PatientInfo patient = new PatientInfo(new Date(now.getTime() - TimeUnit.DAYS.toMillis(40 * 365)), now,
                PatientInfo.Genders.Female, 168, 62);
        return new LungsExaminationConfig(patient, SMManager.Companion.getUserConsents(), folder.getRoot(), serverMode, mode,
                null, false, null);
    }

    /** Runs a blocking SDK call off the main thread while the main looper turns. */
    <T> T onWorker(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        waitFor(task::isDone);
        return task.get();
    }

    /** Lets time pass on the main looper, 10 ms a step, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); Thread.sleep(1)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
    //endregion

    //region Listeners, recording what they hear
    final SMManagerListener managerListener = new SMManagerListener() {
        public void onDeviceConnected(SMDevice device) { events.add("connected " + device); }
        public void onDeviceReconnectNeeded() { events.add("reconnect needed"); }
        public void onDeviceDisconnected() { events.add("disconnected"); }
        public void onDeviceNotFound() { events.add("not found"); }
        public void onDeviceUnauthorized() { events.add("unauthorized"); }
        public void onBluetoothDisabled() { events.add("bluetooth disabled"); }
        public void onLocationServicesDisabled() { events.add("location disabled"); }
        public void onNetworkStateChanged(boolean isConnected) { }
        public void onPermissionsMissing(String[] permissions) { events.add("permissions missing"); }
    };

    SMFirmwareProvider provider;

    final SMFirmwareUpdateListener firmwareListener = new SMFirmwareUpdateListener() {
        public void onSdkTooOld() { events.add("sdk too old"); }
        public void onFirmwareNotSupported() { events.add("firmware not supported"); }
        public void onFirmwareUpdateAvailable(VersionInfo current, VersionInfo available, kotlin.jvm.functions.Function0<Unit> update) {
            events.add("update available " + current + " -> " + available);
            doUpdate = update;
        }
        public void onFirmwareUpdateRequired(VersionInfo current, VersionInfo required, kotlin.jvm.functions.Function0<Unit> update) {
            events.add("update required " + current + " -> " + required);
            doUpdate = update;
        }
        public void onHardwareNotSupported() { events.add("hardware not supported"); }
        public void onFirmwareUpdateStarted() { events.add("update started"); }
        public void onFirmwareUpdateProgress(int percentage) { events.add("progress " + percentage); }
        public void onFirmwareUpdateFinished(boolean isSuccessful) { events.add("update finished " + isSuccessful); }
        public void onFirmwareCheckFailed() { events.add("firmware check failed"); }
        public SMFirmwareProvider getFirmwareProvider() { return provider; }
    };
    kotlin.jvm.functions.Function0<Unit> doUpdate;

    final ExaminationStateListener<ExaminationResult> stateListener = new ExaminationStateListener<ExaminationResult>() {
        public void onWavRecorded(String wavPath) { events.add("wav"); }
        public void onExaminationComplete() { events.add("complete"); }
        public void onExaminationProcessingPossible(boolean isPossible) { }
        public void onExaminationCancelled() { events.add("cancelled"); }
        public void onError(ExaminationError e) { events.add("error " + e.getClass().getSimpleName()); }
        public void onJackStateChanged(SMJackStates state) { }
    };

    final RecordingIndicatorUiListener indicator = new RecordingIndicatorUiListener() {
        public void onProgressChanged(double percentage) { progress.add(percentage); }
        public void onTouchChanged(boolean isTouchDetected, NoiseLevel noiseLevel) { }
        public void onNoiseLevelChanged(NoiseLevel noiseLevel) { }
    };
    //endregion
}
