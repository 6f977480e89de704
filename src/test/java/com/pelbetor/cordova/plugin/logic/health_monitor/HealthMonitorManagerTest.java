/*
 * Drives HealthMonitorManager against FakeHealthMonitor under Robolectric. setUp resets the
 * device's static state, turns on BLE support and the adapter, and binds the manager to an
 * activity. connectTo switches a device on and connects. Every listener appends to one events
 * list, so each assertion checks which callbacks fired and in what order. Tests idle the main
 * looper after each device send so its callbacks run.
 */
package com.pelbetor.cordova.plugin.logic.health_monitor;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pelbetor.cordova.plugin.logic.health_monitor.models.ECGDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.PressureDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.TemperatureDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.MeasureFailType;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.PressureFailType;
import com.pelbetor.cordova.plugin.videoroom.video.types.ConnectionFailType;
import com.zendatro.whealthService.FakeHealthMonitor;
import com.zendatro.whealthService.OnBLEService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HealthMonitorManagerTest {

    /**
     * Holds strings for connection steps, reading values, and fail-type enums, in the order they
     * arrive.
     */
    private final List<Object> events = new ArrayList<>();
    private HealthMonitorManager manager;

    private final HealthMonitorManager.OnBleConnectListener connection = new HealthMonitorManager.OnBleConnectListener() {
        public void onConnecting() { events.add("connecting"); }
        public void onConnected() { events.add("connected"); }
        public void onConnectionFail(ConnectionFailType reason) { events.add(reason); }
    };

    private final HealthMonitorManager.TemperatureListener temperature = new HealthMonitorManager.TemperatureListener() {
        public void onMeasureResult(TemperatureDTO measure) { events.add(measure.getValue()); }
        public void onMeasureError(MeasureFailType reason) { events.add(reason); }
    };

    private final HealthMonitorManager.PressureListener pressure = new HealthMonitorManager.PressureListener() {
        public void onMeasureResult(PressureDTO measure) { events.add(measure.getSystolicPressure()); }
        public void onMeasureError(PressureFailType reason) { events.add(reason); }
        // The pressure listener has a second onMeasureError overload. Both record the reason, so
        // pressure-specific and general failures are checked the same way.
        public void onMeasureError(MeasureFailType reason) { events.add(reason); }
    };

    @Before
    public void setUp() {
        // Clears the static device state so one test's device cannot carry into the next.
        FakeHealthMonitor.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        manager = new HealthMonitorManager(app);
        manager.bind(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails unless connecting and then connected arrive, then empties events so each test asserts
     * only what follows.
     */
    private void connectTo(String serial) {
        FakeHealthMonitor.switchOn(serial);
        manager.connect(connection);
        idle();
        assertEquals(Arrays.asList("connecting", "connected"), events);
        events.clear();
    }

    @Test
    public void temperatureReadingReachesTheListenerOncePerStart() {
        connectTo("HM-2041");
        manager.startMeasure(temperature);
        FakeHealthMonitor.sendTemperature(38.2);
        idle();
        FakeHealthMonitor.sendTemperature(38.4);
        idle();
        // The second reading is not passed on, so one startMeasure yields one result.
        assertEquals(Arrays.<Object>asList(38.2), events);
        assertEquals("HM-2041", manager.getDeviceInfo().getDeviceId());
    }

    @Test
    public void deviceOffFailsTheConnectionAndTheRunningMeasure() {
        manager.connect(connection);
        // No device is switched on, so the looper is advanced 10 s to let the connection attempt
        // run out and report DEVICE_OFF.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.<Object>asList("connecting", ConnectionFailType.DEVICE_OFF), events);

        events.clear();
        connectTo("HM-2041");
        manager.startMeasure(temperature);
        // Switching off during a measure reports MeasureFailType.DEVICE_OFF. The single entry
        // shows the connection listener records nothing here.
        FakeHealthMonitor.switchOff();
        idle();
        assertEquals(Arrays.<Object>asList(MeasureFailType.DEVICE_OFF), events);
    }

    @Test
    public void ecgWaveSamplesReachTheListenerAndTheResult() {
        connectTo("HM-2041");
        List<Float> waves = new ArrayList<>();
        ECGDTO[] result = new ECGDTO[1];
        manager.startMeasure(new HealthMonitorManager.ECGListener() {
            public void onMeasureWave(float value) { waves.add(value); }
            public void onMeasureResult(ECGDTO measure) { result[0] = measure; }
            public void onMeasureError(MeasureFailType reason) { events.add(reason); }
        });
        FakeHealthMonitor.sendEcgWave(0.1f, 0.8f, -0.3f);
        FakeHealthMonitor.sendEcgResult(900, 700, 74, 45, 30, 16, 30);
        idle();
        assertEquals(Arrays.asList(0.1f, 0.8f, -0.3f), waves);
        // The result carries the streamed samples in the same order, and 74 as the heart rate.
        assertEquals(Arrays.asList(0.1f, 0.8f, -0.3f), result[0].getWave());
        assertEquals(74, result[0].getHeartRate());
    }

    @Test
    public void pressureErrorsMapToTheirFailTypes() {
        connectTo("HM-2041");
        manager.setMeasurePosistion(true);
        manager.startMeasure(pressure);
        FakeHealthMonitor.sendPressureError(OnBLEService.NIBP_ERROR_AIR_LEAK);
        idle();
        // The first error ends the measure, so startMeasure runs again before the second error.
        // NIBP_ERROR_MOVEMENT is expected to map to KEEP_QUIET.
        manager.startMeasure(pressure);
        FakeHealthMonitor.sendPressureError(OnBLEService.NIBP_ERROR_MOVEMENT);
        idle();
        assertEquals(Arrays.<Object>asList(PressureFailType.AIR_LEAK, PressureFailType.KEEP_QUIET), events);
    }
}
