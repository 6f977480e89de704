package com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A wave that a WaveView or WaveSurfaceView draws: a line through the samples added to it, oldest
 * on the left. Subclasses place a sample with getX/getY. Unless isViewType, only the newest
 * samples that fit the view's width are kept, so a live wave scrolls to the left.
 */
public abstract class DrawWave<T> {

    /** Samples, oldest first. Any thread may add to it; readers draw from a copy. */
    protected final List<T> dataList = Collections.synchronizedList(new LinkedList<>());
    /** How many samples fit the width; 0 until initWave. */
    protected int allDataSize;
    /** True while the view grows to hold every sample (no width limit): then none is dropped. */
    protected boolean isViewType;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Pixels between two samples. */
    protected float padding;
    protected float width;
    protected float height;

    private View view;

    public DrawWave(int color, float padding) {
        this.padding = padding;
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Resources.getSystem().getDisplayMetrics().density);
    }

    /** Called by the view with its size, each time it changes. */
    public void initWave(float sWidth, float sHeight) {
        width = sWidth;
        height = sHeight;
        allDataSize = (int) (sWidth / padding);
        trim();
    }

    /** The width in pixels that shows every sample. */
    public int getWidthMeasureSpec() {
        return (int) Math.ceil(dataList.size() * padding);
    }

    protected float getX(int i, int dS) {
        return i * padding;
    }

    protected abstract float getY(T d);

    public void drawWave(Canvas canvas) {
        List<T> list = new ArrayList<>(dataList);
        int dSize = isViewType ? list.size() : Math.min(list.size(), allDataSize);
        if (dSize < 2) {
            return;
        }
        int first = list.size() - dSize;
        Path path = new Path();
        path.moveTo(getX(0, dSize), getY(list.get(first)));
        for (int i = 1; i < dSize; i++) {
            path.lineTo(getX(i, dSize), getY(list.get(first + i)));
        }
        canvas.drawPath(path, mPaint);
    }

    public void addData(T data) {
        synchronized (dataList) {
            dataList.add(data);
            trim();
        }
        changed();
    }

    public void clear() {
        dataList.clear();
        changed();
    }

    public void changeColor(int color) {
        mPaint.setColor(color);
        changed();
    }

    /** Drops the oldest samples that no longer fit the width. */
    protected void trim() {
        synchronized (dataList) {
            while (!isViewType && allDataSize > 0 && dataList.size() > allDataSize) {
                dataList.remove(0);
            }
        }
    }

    /** Asks the view showing this wave to draw it again; safe from any thread. */
    protected void changed() {
        View v = view;
        if (v != null) {
            if (isViewType) {
                v.post(v::requestLayout);
            }
            v.postInvalidate();
        }
    }

    void attach(View view) {
        this.view = view;
        if (view.getWidth() > 0) {
            initWave(view.getWidth(), view.getHeight());
        }
        changed();
    }
}
