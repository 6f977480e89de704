/*
 * Draws a wave from a background thread: surfaceCreated starts the thread, and surfaceDestroyed
 * interrupts it and waits for it to end, so no frame is drawn after the surface is gone. On each
 * pass the thread reads the current wave from a volatile field, locks the canvas, clears it to
 * transparent, lets the wave draw itself, posts the frame and sleeps FRAME_MS. Size changes reach
 * the wave through surfaceChanged. setDrawWave may be called before or after the surface exists.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Draws a live DrawWave on its own thread, a frame every FRAME_MS while the surface lives, on a
 * transparent surface so that a view beneath (EcgBackgroundView) shows through.
 */
public class WaveSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Each pass takes 40 ms of sleep plus the drawing time, so the frame rate is at most about 25
     * per second.
     */
    private static final long FRAME_MS = 40;

    private volatile DrawWave<?> drawWave;
    private Thread drawThread;

    public WaveSurfaceView(Context context) {
        this(context, null);
    }

    public WaveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Together with the transparent pixel format below, this keeps the cleared parts of the
        // surface see-through over the views beneath it.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        getHolder().addCallback(this);
    }

    public void setDrawWave(DrawWave<?> drawWave) {
        this.drawWave = drawWave;
        // attach gives the wave this view, so its changes post invalidations here. The drawing
        // itself comes from the loop in drawFrames.
        drawWave.attach(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        drawThread = new Thread(this::drawFrames, "WaveSurfaceView");
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        DrawWave<?> wave = drawWave;
        if (wave != null) {
            // The surface's size in pixels sets how many samples the wave keeps and draws across.
            wave.initWave(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Thread thread = drawThread;
        drawThread = null;
        if (thread != null) {
            thread.interrupt();
            try {
                // Blocks the calling thread until the draw loop returns, so the surface is not
                // released while a frame is still locked.
                thread.join();
            } catch (InterruptedException e) {
                // join cleared the calling thread's interrupt flag by throwing, so the flag is set
                // again.
                Thread.currentThread().interrupt();
            }
        }
    }

    private void drawFrames() {
        SurfaceHolder holder = getHolder();
        while (!Thread.currentThread().isInterrupted()) {
            DrawWave<?> wave = drawWave;
            // No canvas is locked while no wave is set. lockCanvas can also return null, and then
            // the frame is skipped.
            Canvas canvas = wave == null ? null : holder.lockCanvas();
            if (canvas != null) {
                try {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    wave.drawWave(canvas);
                } finally {
                    // Posted in finally, so the canvas is unlocked even if the wave's drawing
                    // throws.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                // An interrupt during sleep clears the flag, so the while condition would not see
                // it. Returning here is what ends the thread in that case.
                return;
            }
        }
    }
}
