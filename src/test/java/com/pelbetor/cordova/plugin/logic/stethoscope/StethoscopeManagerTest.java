/*
 * Runs StethoscopeManager end to end with FakeStethoscopePeripheral. The @Before step advertises
 * the device and connects within 2 s of looper time. @After disconnects and calls unInit on
 * StethoscopeTool so the next test starts anew. Tests read device values, write volume and echo
 * mode, stream a heartbeat as audio packets, or switch the device or Bluetooth off. Connection and
 * measurement callbacks share one events list, so order is asserted too.
 */
package com.pelbetor.cordova.plugin.logic.stethoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.pelbetor.cordova.plugin.logic.health_monitor.types.MeasureFailType;
import com.pelbetor.cordova.plugin.logic.torlarel.StethoConnectListener;
import com.pelbetor.cordova.plugin.video.customs.CustomAudioListener;
import com.pelbetor.cordova.plugin.videoroom.video.types.ConnectionFailType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.heartrate.HeartRateTest;
import lt.zenvenix.obj.Constants;
import lt.zenvenix.stethoscope.FakeStethoscopePeripheral;
import lt.zenvenix.stethoscope.StethoscopeTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stethoscope through StethoscopeManager, StethoscopeTool and BleWorker, with the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StethoscopeManagerTest {
    private final List<String> events = new ArrayList<>();
    /**
     * result starts at -1 so an unset result can be told from a rate of 0.
     */
    private int audioBytes, waveBytes, heartRate, result = -1;
    private FakeStethoscopePeripheral stethoscope;
    private StethoscopeManager manager;

    private final StethoConnectListener connectListener = new StethoConnectListener() {
        @Override public void onConnecting() { events.add("connecting"); }
        @Override public void onConnected() { events.add("connected"); }
        @Override public void onConnectionFail(ConnectionFailType type) { events.add("fail " + type); }
    };

    private final StethoscopeManager.StethoscopeMeasureListener measureListener = new StethoscopeManager.StethoscopeMeasureListener() {
        @Override public void onMeasureProcessing() { events.add("processing"); }
        @Override public void onMeasureWave(byte[] bytes, int bytesPerSample, int channels, int rate) {
            assertEquals(8000, rate);
            waveBytes += bytes.length;
        }
        @Override public void onMeasureError(MeasureFailType type) { events.add("error " + type); }
        @Override public void onHeartRate(int bpm) { heartRate = bpm; }
        @Override public void onMeasureResult(int bpm) { result = bpm; }
    };

    private final CustomAudioListener audioListener = new CustomAudioListener() {
        @Override public void onAudioRecordStart() { events.add("audio start"); }
        @Override public void onAudioRecordRead(byte[] data, int bytesPerSample, int channels, int rate) {
            // Counted under the events lock, matching the synchronized read in the test, because
            // audio callbacks need not run on the test thread.
            synchronized (events) { audioBytes += data.length; }
        }
        @Override public void onAudioRecordFinish() { events.add("audio finish"); }
    };

    @Before
    public void connect() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Sets an identity string, battery 87, volume 4 and HS echo mode, which the first test
        // reads back.
        stethoscope = new FakeStethoscopePeripheral("00:11:22:33:44:55", "SN0123456789DEV00001AKEY0001", 87, 4, Constants.ECHO_MODE_HS);
        stethoscope.advertise();
        manager = new StethoscopeManager(RuntimeEnvironment.getApplication());
        manager.connect(connectListener);
        idle(2000);
        assertEquals(List.of("connecting", "connected"), events);
        events.clear();
    }

    @After
    public void release() {
        manager.disconnect();
        StethoscopeTool.unInit();
    }

    @Test
    public void connectingReadsSerialBatteryVolumeAndMode() {
        // Only the first twelve characters of the identity string come back as the serial.
        assertEquals("SN0123456789", manager.getDeviceInfo().getSn());
        assertEquals(87, manager.getBatteryLevel());
        assertEquals(4, manager.getVolumeLevel());
        assertEquals(Constants.ECHO_MODE_HS, manager.getEchoMode());
    }

    @Test
    public void volumeAndModeChangesAreWrittenToTheDevice() {
        List<Integer> volumes = new ArrayList<>();
        manager.setVolumeListener(volumes::add);
        manager.setEchoModeListener(mode -> events.add("mode " + mode));
        manager.setVolume(7);
        manager.setEchoMode(Constants.ECHO_MODE_LS);
        idle(100);
        // Going from 4 to 7, the listener hears 5, 6 and 7, so the volume is written one step at a
        // time.
        assertEquals(List.of(5, 6, 7), volumes);
        assertEquals(7, stethoscope.getVolume());
        assertEquals(Constants.ECHO_MODE_LS, stethoscope.getEchoMode());
        assertEquals(List.of("mode 1"), events);
    }

    @Test
    public void recordingGivesTheSamplesAndTheHeartRate() throws Exception {
        manager.setTorlaRelAudioListener(audioListener);
        manager.startMeasure(measureListener);
        idle(100);
        // 100 × 256 = 25600 samples at 72 bpm, sent 256 samples per packet.
        short[] heartbeat = HeartRateTest.heartbeat(72, 100 * 256);
        for (int start = 0; start < heartbeat.length; start += 256) {
            assertTrue(stethoscope.sendAudio(FakeStethoscopePeripheral.packet(heartbeat, start)));
        }
        // Sleeps 20 ms of real time between looper passes, for up to 20 s, until a heart rate
        // arrives.
        for (long end = System.currentTimeMillis() + 20000; heartRate == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(72, heartRate, 2);
        // Two bytes per sample: 25600 samples give 51200 bytes to both the wave listener and the
        // audio listener.
        assertEquals(heartbeat.length * 2, waveBytes);
        synchronized (events) { assertEquals(heartbeat.length * 2, audioBytes); }

        // Advancing by RECORD_TIME ends the recording. The result then equals the live rate, and
        // the device refuses more audio.
        idle(StethoscopeManager.RECORD_TIME);
        assertEquals(heartRate, result);
        assertEquals(List.of("audio start", "audio finish", "processing"), events);
        assertFalse(stethoscope.sendAudio(FakeStethoscopePeripheral.packet(heartbeat, 0)));
    }

    @Test
    public void switchingTheDeviceOffWhileRecordingIsDeviceOff() {
        manager.startMeasure(measureListener);
        stethoscope.switchOff();
        idle(100);
        assertEquals(List.of("error " + MeasureFailType.DEVICE_OFF), events);

        // connecting again, as the screen does, fails while it is off and connects once it advertises again
        manager.connect(connectListener);
        // 20 s of looper time lets the search run out while the device is off.
        idle(20000);
        assertEquals(List.of("error " + MeasureFailType.DEVICE_OFF, "connecting", "fail " + ConnectionFailType.DEVICE_OFF), events);
        stethoscope.advertise();
        manager.connect(connectListener);
        idle(2000);
        assertEquals("connected", events.get(events.size() - 1));
    }

    @Test
    public void bluetoothTurnedOffWhileSearchingEndsTheSearchAsDeviceOff() {
        stethoscope.switchOff();
        manager.connect(connectListener);
        // Bluetooth goes off during the search, with scanning not always available, so the search
        // is expected to end with DEVICE_OFF.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        idle(20000);
        assertEquals(List.of("connecting", "fail " + ConnectionFailType.DEVICE_OFF), events);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
