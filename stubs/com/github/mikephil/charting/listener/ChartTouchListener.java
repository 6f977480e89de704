/* Stand-in for MPAndroidChart (not served by Maven Central): a chart's touch handling. A move past
 * the touch slop drags the visible x range (when drag is enabled); a touch that never moved is a
 * tap, which selects the nearest value (when highlight per tap is enabled). */
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;

/**
 * Handles only a horizontal drag and a single tap, and never reports a long press, double tap,
 * fling or scale; the library's bar and line chart touch handling also pinch-zooms,
 * double-tap-zooms, flings and drags along y.
 */
public class ChartTouchListener implements View.OnTouchListener {

    public enum ChartGesture {
        NONE,
        DRAG,
        SINGLE_TAP
    }

    private final BarLineChartBase<?> chart;
    private final int touchSlop;
    private ChartGesture lastGesture = ChartGesture.NONE;
    private float startX;
    private float startY;
    private float startLowestVisibleX;

    public ChartTouchListener(BarLineChartBase<?> chart) {
        this.chart = chart;
        this.touchSlop = ViewConfiguration.get(chart.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent me) {
        OnChartGestureListener listener = chart.getOnChartGestureListener();
        switch (me.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = me.getX();
                startY = me.getY();
                startLowestVisibleX = chart.getLowestVisibleX();
                lastGesture = ChartGesture.NONE;
                if (listener != null) {
                    listener.onChartGestureStart(me, lastGesture);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dX = me.getX() - startX;
                float dY = me.getY() - startY;
                if (lastGesture == ChartGesture.NONE && chart.isDragEnabled()
                        && Math.abs(dX) > touchSlop) {
                    lastGesture = ChartGesture.DRAG;
                    ViewParent parent = v.getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (lastGesture == ChartGesture.DRAG) {
                    Transformer trans = chart.getTransformer(YAxis.AxisDependency.LEFT);
                    chart.moveViewToX(startLowestVisibleX
                            - (trans.pixelToValueX(me.getX()) - trans.pixelToValueX(startX)));
                    if (listener != null) {
                        listener.onChartTranslate(me, dX, dY);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (lastGesture == ChartGesture.NONE) {
                    lastGesture = ChartGesture.SINGLE_TAP;
                    if (listener != null) {
                        listener.onChartSingleTapped(me);
                    }
                    if (chart.isHighlightPerTapEnabled()) {
                        chart.highlightTouch(me.getX(), me.getY());
                    }
                }
                if (listener != null) {
                    listener.onChartGestureEnd(me, lastGesture);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onChartGestureEnd(me, lastGesture);
                }
                return true;
            default:
                return false;
        }
    }
}
