/*
 * Draws its DrawWave in onDraw and passes each new size to it through onSizeChanged. onMeasure
 * picks the mode. With an UNSPECIFIED width it sets the wave's isViewType, so no sample is
 * dropped, and it takes the width that holds every sample. With any other width it sizes like a
 * plain View.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a DrawWave, again each time it changes. Given a width, it shows the newest samples that
 * fit; measured without a width limit (inside a HorizontalScrollView) it grows to hold them all.
 */
public class WaveView extends View {

    private DrawWave<?> drawWave;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawWave(DrawWave<?> drawWave) {
        this.drawWave = drawWave;
        // Asks for a new measure first, so onMeasure sets isViewType for this wave. attach then
        // passes the current size if the view is already laid out.
        requestLayout();
        drawWave.attach(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DrawWave<?> wave = drawWave;
        // Recomputed on every measure, so the same wave switches between keeping every sample and
        // keeping a width's worth when the parent's width mode changes.
        boolean growing = wave != null && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        if (wave != null) {
            wave.isViewType = growing;
        }
        if (growing) {
            // Example: 300 samples with 2 px between them need 600 px, unless the suggested
            // minimum width is larger.
            setMeasuredDimension(Math.max(getSuggestedMinimumWidth(), wave.getWidthMeasureSpec()),
                    getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (drawWave != null) {
            drawWave.initWave(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawWave != null) {
            drawWave.drawWave(canvas);
        }
    }
}
