/*
 * Abstract gesture listener for a bar or line chart that asks the subclass for more data when a
 * horizontal drag nears either edge of the loaded range. Only translate events are handled; every
 * other gesture callback does nothing. A loading flag blocks further requests from the moment one
 * is made until the subclass calls loadOk, and eventStarted limits requests to the first translate
 * event of each drag.
 */
package com.pelbetor.cordova.plugin.logic.adapters.listener;

import android.view.MotionEvent;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

public abstract class ChartGestureListener implements OnChartGestureListener {
    private BarLineChartBase chart;

    private int visibleItemCount = 11;
    private int minVisibleThreshold = -10;
    private int maxVisibleThreshold = 10;
    private boolean loading = false;
    /**
     * Starts high so the first translate event always counts as the start of a drag.
     */
    private float lastMotionEvent = 9999;
    private boolean eventStarted = true;

    public ChartGestureListener(BarLineChartBase chart, int visibleItemCount) {
        this.chart = chart;
        this.visibleItemCount = visibleItemCount;
    }

    /**
     * Thresholds are truncated toward zero, e.g. 10.7 becomes 10 and -10.7 becomes -10.
     */
    public void setVisibleThresholds(float minVisibleThreshold, float maxVisibleThreshold) {
        this.minVisibleThreshold = (int)minVisibleThreshold;
        this.maxVisibleThreshold = (int)maxVisibleThreshold;
    }

    /**
     * Receives true when the drag had negative dX and the highest visible x passed the upper
     * threshold, false for positive dX near the lower threshold.
     */
    public abstract void onLoadMore(boolean atEnd);

    public void loadOk() {
        this.loading = false;
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        // A new drag starts when the translation shrinks compared to the last event
        float moveLength = Math.abs(dX);
        // Within one drag the size of dX keeps growing, so only the first event of a new drag sees
        // a smaller value than the last one: previous 80, now 5 gives true, then 12 gives false.
        eventStarted = lastMotionEvent > moveLength;
        lastMotionEvent = moveLength;

        int firstVisibleItem, lastVisibleItem, totalItemCount = 0;
        if(chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            // Only entries of the first data set are counted.
            totalItemCount = chart.getData().getDataSetByIndex(0).getEntryCount();
        }

        firstVisibleItem = (int)chart.getLowestVisibleX();
        lastVisibleItem = (int)chart.getHighestVisibleX();

        // Example with visibleItemCount 11, maxVisibleThreshold 100 and minVisibleThreshold 0:
        // negative dX loads when the highest visible x exceeds 89, positive dX when the lowest
        // visible x is below 11, and only if the first data set has more than 11 entries.
        if (!loading && eventStarted && totalItemCount > this.visibleItemCount) {
            if (dX < 0) {
                if ((lastVisibleItem) > maxVisibleThreshold - this.visibleItemCount) {
                    loading = true;
                    onLoadMore(true);
                }
            } else if (dX > 0) {
                if ((firstVisibleItem) < minVisibleThreshold + this.visibleItemCount) {
                    loading = true;
                    onLoadMore(false);
                }
            }
        }
    }
}
