package com.pelbetor.cordova.plugin.video.customs;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.opentok.android.BaseAudioDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * The room's audio driver for the video SDK, mono 16-bit at 16 kHz. Its capturer writes the
 * microphone's samples to the SDK's audio bus, or, while a stethoscope recording runs, the
 * stethoscope's samples in their place; its renderer plays what the other party sends. Every
 * 10 ms on the main looper both move the samples due since their last turn, without blocking.
 */
public class CustomAudioDevice extends BaseAudioDevice {
    private static final int SAMPLE_RATE = 16000;
    private static final int MAX_SAMPLES = SAMPLE_RATE / 2;

    private final AudioSettings settings = new AudioSettings(SAMPLE_RATE, 1);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final short[] samples = new short[MAX_SAMPLES];
    private final ByteBuffer capture = ByteBuffer.allocateDirect(MAX_SAMPLES * 2).order(ByteOrder.LITTLE_ENDIAN);
    private final ByteBuffer render = ByteBuffer.allocateDirect(MAX_SAMPLES * 2).order(ByteOrder.LITTLE_ENDIAN);
    private AudioRecord microphone;
    private AudioTrack speaker;
    private long lastTurn;
    private volatile boolean stethoscope = false;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            int due = (int) Math.min(MAX_SAMPLES, (now - lastTurn) * SAMPLE_RATE / 1000);
            lastTurn = now;
            if (microphone != null) {
                int read = microphone.read(samples, 0, due, AudioRecord.READ_NON_BLOCKING);
                if (read > 0 && !stethoscope) {
                    capture.asShortBuffer().put(samples, 0, read);
                    getAudioBus().writeCaptureData(capture, read);
                }
            }
            if (speaker != null) {
                render.clear();
                int rendered = getAudioBus().readRenderData(render, due);
                render.limit(rendered * 2);
                speaker.write(render, rendered * 2, AudioTrack.WRITE_NON_BLOCKING);
            }
            handler.postDelayed(this, 10);
        }
    };

    /** Recording or not: while it records, the microphone's samples are not sent. */
    public void setStethoscope(boolean recording) {
        stethoscope = recording;
    }

    /**
     * A stethoscope's 16-bit little-endian samples (its first channel), sent in place of the
     * microphone's at the call's rate, until setStethoscope(false).
     */
    public void writeStethoscope(byte[] data, int channels, int sampleRate) {
        stethoscope = true;
        ShortBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        int count = (int) ((long) in.limit() / channels * SAMPLE_RATE / sampleRate);
        ByteBuffer out = ByteBuffer.allocateDirect(count * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count; i++) {
            out.putShort(i * 2, in.get((int) ((long) i * sampleRate / SAMPLE_RATE) * channels));
        }
        getAudioBus().writeCaptureData(out, count);
    }

    @Override
    public AudioSettings getCaptureSettings() {
        return settings;
    }

    @Override
    public AudioSettings getRenderSettings() {
        return settings;
    }

    @Override
    public boolean startCapturer() {
        microphone = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, MAX_SAMPLES * 2);
        microphone.startRecording();
        turns();
        return true;
    }

    @Override
    public boolean stopCapturer() {
        if (microphone != null) {
            microphone.release();
            microphone = null;
        }
        turns();
        return true;
    }

    @Override
    public boolean startRenderer() {
        speaker = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, MAX_SAMPLES * 2, AudioTrack.MODE_STREAM);
        speaker.play();
        turns();
        return true;
    }

    @Override
    public boolean stopRenderer() {
        if (speaker != null) {
            speaker.release();
            speaker = null;
        }
        turns();
        return true;
    }

    /** The turns run while the capturer or the renderer runs. */
    private void turns() {
        handler.removeCallbacks(turn);
        lastTurn = SystemClock.uptimeMillis();
        if (microphone != null || speaker != null) {
            handler.postDelayed(turn, 10);
        }
    }
}
