/*
 * Draws a stream of 16-bit audio samples as vertical bars mirrored about the horizontal centre
 * line, on top of DrawWave's shared sample list and paint. initWave must run first: it derives the
 * visible sample count and the vertical scale, and it starts a background HandlerThread.
 * addData(short[]) posts each array to that thread, which feeds the samples one by one into the
 * inherited per-sample addData. drawWave renders a snapshot of the list, while destroy and clear
 * stop or flush the pending work.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views.DrawWave;

import java.util.ArrayList;
import java.util.List;

public class AudioWave extends DrawWave<Short> {
    private Handler mHandler;
    private float scale;
    private float mCenterY;
    /**
     * Horizontal spacing in pixels between adjacent samples. It is also passed as the wave padding
     * by the no-argument constructor.
     */
    private static final float INTERVAL = 0.1F;
    private HandlerThread handlerThread;
    private boolean initiated = false;

    public AudioWave() {
        super(Color.YELLOW, INTERVAL);
    }

    public AudioWave(int lineColor, float wavePadding) {
        super(lineColor, wavePadding);
    }

    @Override
    public void initWave(float sWidth, float sHeight) {
        // For example, a width of 300 gives 3000 visible samples spaced 0.1 px apart.
        allDataSize = (int) (sWidth / INTERVAL);
        mCenterY = sHeight / 2;
        // Maps the full short range onto half the height: a height of 400 gives centre 200 and
        // scale about 163.8, so a sample of 32767 reaches 200 px above and below the centre.
        scale = 32767 / mCenterY;
        // The thread is created only once, so repeated initWave calls, for example on a resize,
        // only recompute the sizes.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("AudioWave");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Only messages with code 233 carrying a short array, as sent by addData, are
                    // unpacked; anything else is ignored.
                    if (233 == msg.what && msg.obj instanceof short[]) {
                        for (short s : ((short[]) msg.obj)) {
                            addData(s);
                        }
                    }
                }
            };
        }
        this.initiated = true;
        if (audioWaveListener != null) {
            // Posted to the main looper, so the listener always runs on the UI thread whichever
            // thread calls initWave.
            new Handler(Looper.getMainLooper()).post(() -> audioWaveListener.onInitiated());
        }
    }

    public interface AudioWaveListener{
        void onInitiated();
    }

    private AudioWaveListener audioWaveListener;
    public void setAudioWaveListener(AudioWaveListener audioWaveListener) {
        this.audioWaveListener = audioWaveListener;
        // A listener registered after init is notified immediately, so it gets onInitiated whether
        // it is set before or after initWave.
        if (this.initiated) {
            audioWaveListener.onInitiated();
        }
    }

    @Override
    public int getWidthMeasureSpec() {
        // For example, 1000 samples give a width of (1000 + 2) * 0.1 = 100.
        return (int) ((dataList.size() + 2) * INTERVAL);
    }

    @Override
    protected float getX(int i, int dS) {
        return i * INTERVAL;
    }

    @Override
    protected float getY(Short d) {
        // The magnitude is taken because each bar is drawn symmetrically about mCenterY.
        return Math.abs((d / scale));
    }

    @Override
    public void drawWave(Canvas canvas) {
        try {
            // Works on a copy so that the handler thread appending samples does not change the
            // list during the loop.
            List<Short> sList = new ArrayList<>(dataList);
            int dSize;
            // In view mode every stored sample is drawn; otherwise drawing is capped at the count
            // that fits the width.
            if (isViewType) {
                dSize = sList.size();
            } else {
                dSize = Math.min(sList.size(), allDataSize);
            }
            if (dSize < 2) {
                return;
            }
            for (int i = 0; i < dSize; i++) {
                Short s;
                try {
                    s = sList.get(i);
                } catch (IndexOutOfBoundsException e) {
                    s = sList.get(i - 1);
                }
                // A null entry ends the frame early, and the samples after it are not drawn.
                if(s == null) return;
                float x = getX(i, dSize);
                float y = getY(s);
                canvas.drawLine(x, mCenterY - y, x, mCenterY + y, mPaint);
            }
        } catch (Exception e) {
            Log.e("AudioWave", e.toString());
        }
    }


    public boolean addData(short[] data) {
        try {
            // Before initWave, or after destroy, mHandler is null, so sendToTarget throws and the
            // method returns false.
            Message.obtain(mHandler, 233, data).sendToTarget();
            return true;
        } catch (Exception e) {
            Log.e("AudioWave", e.toString());
            return false;
        }
    }

    public void destroy() {
        if (handlerThread != null) {
            // Lets queued arrays finish before the thread exits; a later initWave would then start
            // a new thread.
            handlerThread.quitSafely();
            handlerThread = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public boolean isInitiated() {
        return initiated;
    }

    @Override
    public void clear() {
        if (mHandler != null) {
            // Pending arrays are dropped before the base clear, so queued samples cannot reappear
            // right after clearing.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.clear();
    }
}
