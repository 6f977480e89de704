/*
 * A synthetic heartbeat is fed packet by packet into the feed thread, which passes it to the
 * detector, and the test waits for the first rate the listener receives.
 */
package app.heartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import lt.zenvenix.obj.Constants;
import lt.zenvenix.stethoscope.FakeStethoscopePeripheral;
import lt.zenvenix.stethoscope.OnStethoscopeDataListener;

import org.junit.Test;

/** Audio packets of a heartbeat at 72 bpm, through decoding, filtering and rate detection. */
public class HeartRateTest {
    /**
     * Converts beats per minute, milliseconds and hertz into sample counts.
     */
    private static final int RATE = 8000;

    /**
     * Released by the first onResult; a later result overwrites heartRate before the assertions
     * read it.
     */
    private final CountDownLatch result = new CountDownLatch(1);
    private final AtomicInteger heartRate = new AtomicInteger();
    private final AtomicInteger rawSamples = new AtomicInteger();
    private final AtomicInteger filteredSamples = new AtomicInteger();

    private final OnStethoscopeDataListener listener = new OnStethoscopeDataListener() {
        @Override public void onSynchronizingDeviceData(boolean synchronizing) {}
        @Override public void onException(int exception) {}
        @Override public void onResult(int rate) {
            heartRate.set(rate);
            result.countDown();
        }
        @Override public void onVolumeLevelChanged(int level) {}
        @Override public void onBatteryLevelChanged(int level) {}
        @Override public void onEchoModeSwitch(int echoMode) {}
        @Override public void onRawAudioData(short[] data) { rawSamples.addAndGet(data.length); }
        @Override public void onFilteredAudioData(short[] data) {
            assertEquals(256, data.length);
            filteredSamples.addAndGet(data.length);
        }
    };

    @Test
    public void heartbeatPacketsGiveTheirRate() throws Exception {
        HeartRateDetector detector = new HeartRateDetector(listener);
        detector.startDetection();
        AudioFeedThread feed = new AudioFeedThread(Constants.ECHO_MODE_HS, detector, listener);
        feed.start();
        short[] signal = heartbeat(72, 100 * 256);
        // 100 packets of 256 samples each, 25600 samples or 3.2 s at 8000 Hz.
        for (int start = 0; start < signal.length; start += 256) feed.enqueue(FakeStethoscopePeripheral.packet(signal, start));

        // Waits up to 20 s for a rate, then stops the feed thread and the detector.
        assertTrue(result.await(20, TimeUnit.SECONDS));
        feed.interrupt();
        detector.stopDetection();
        // Passes for a detected rate of 70 to 74.
        assertEquals(72, heartRate.get(), 2);
        // Every fed sample has to come through both the raw and the filtered callback.
        assertEquals(signal.length, rawSamples.get());
        assertEquals(signal.length, filteredSamples.get());
    }

    /** S1 (60 Hz, 100 ms) and S2 (80 Hz, 80 ms, 300 ms later) each beat, over faint noise. */
    public static short[] heartbeat(int bpm, int length) {
        // A fixed seed gives the same noise on every run.
        Random noise = new Random(1);
        short[] signal = new short[length];
        // At 72 bpm: 8000 * 60 / 72 = 6666 samples per beat after integer division, so the signal
        // holds about 3.8 beats.
        int period = RATE * 60 / bpm;
        for (int i = 0; i < length; i++) {
            int t = i % period;
            double s1 = burst(t, 0, 800, 60, 8000);
            double s2 = burst(t, 2400, 640, 80, 5000);
            // S1 (samples 0 to 799) and S2 (2400 to 3039) never overlap, so the peak is about 8000
            // plus the noise and fits in a short.
            signal[i] = (short) (s1 + s2 + noise.nextGaussian() * 100);
        }
        return signal;
    }

    private static double burst(int t, int start, int length, int hz, int amplitude) {
        if (t < start || t >= start + length) return 0;
        // A half sine that rises from 0 to 1 at the burst's middle and falls back to 0 at its end,
        // so each burst starts and ends smoothly.
        double window = Math.sin(Math.PI * (t - start) / length);
        return amplitude * window * Math.sin(2 * Math.PI * hz * (t - start) / RATE);
    }
}
