/* Stand-in for MPAndroidChart (not served by Maven Central): a plain View that keeps its data,
 * axes, legend, marker and listeners, shows a window of the x range that can be dragged, selects
 * the nearest value on a tap, and draws grid, labels, limit lines, legend and marker simply.
 * Subclasses draw the data sets. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class BarLineChartBase<T extends BarLineScatterCandleBubbleData<? extends IDataSet<? extends Entry>>>
        extends View {

    protected T mData;
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    /**
     * The description is stored but never drawn by this stub, unlike MPAndroidChart, which draws
     * its enabled description text in the chart's lower right corner.
     */
    private final Description description = new Description();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    protected final Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    private XAxisRenderer xAxisRenderer;
    private final ChartTouchListener touchListener;

    private MarkerView marker;
    private OnChartGestureListener gestureListener;
    private OnChartValueSelectedListener selectionListener;
    /** The selected value and its entry, or null. */
    protected Highlight mHighlighted;
    protected Entry mHighlightedEntry;

    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom = false;
    private boolean highlightPerTapEnabled = true;
    /** Extra room around the content, in dp. */
    private float extraLeft, extraTop, extraRight, extraBottom;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float visibleXRangeMinimum = 0f;
    /** The requested left edge; read through getLowestVisibleX, which keeps it inside the axis. */
    private float lowestVisibleX = -Float.MAX_VALUE;

    protected final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint limitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) {
        super(context);
        xAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        touchListener = new ChartTouchListener(this);
        mGridPaint.setColor(0xFFD0D0D0);
        mGridPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        limitPaint.setStyle(Paint.Style.STROKE);
        calcMinMax();
    }

    /** Draws the data sets inside the content rectangle. */
    protected abstract void drawData(Canvas canvas);

    public void setData(T data) {
        mData = data;
        mHighlighted = null;
        mHighlightedEntry = null;
        calcMinMax();
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Call after the data changed: recomputes the bounds of data and axes. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        calcMinMax();
        invalidate();
    }

    private void calcMinMax() {
        float xMin = mData != null ? mData.getXMin() : 0f;
        float xMax = mData != null ? mData.getXMax() : 0f;
        float yMin = mData != null ? mData.getYMin() : 0f;
        float yMax = mData != null ? mData.getYMax() : 0f;
        mXAxis.calculate(xMin, xMax);
        // Both y axes get the range of all data sets in this stub, unlike MPAndroidChart, which
        // gives each axis only the data sets that depend on it.
        mAxisLeft.calculate(yMin, yMax);
        mAxisRight.calculate(yMin, yMax);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        this.xAxisRenderer = renderer;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        this.gestureListener = listener;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return gestureListener;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /** Kept only: the stand-in has no zoom gestures. */
    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    /** Kept only: the stand-in has no zoom gestures. */
    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    /** Extra room around the content, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
        invalidate();
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
        invalidate();
    }

    public void setVisibleXRangeMinimum(float minXRange) {
        visibleXRangeMinimum = minXRange;
        invalidate();
    }

    /** The width of the shown window in x values: the visible range limits, within the axis span. */
    private float getVisibleXRange() {
        float span = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        float range = Math.min(span, visibleXRangeMaximum);
        return Math.max(range, Math.min(visibleXRangeMinimum, span));
    }

    public float getLowestVisibleX() {
        float max = mXAxis.getAxisMaximum() - getVisibleXRange();
        return Math.max(mXAxis.getAxisMinimum(), Math.min(lowestVisibleX, max));
    }

    public float getHighestVisibleX() {
        return getLowestVisibleX() + getVisibleXRange();
    }

    /** Puts the window's left edge at xValue, or as near as the axis allows. */
    public void moveViewToX(float xValue) {
        lowestVisibleX = xValue;
        lowestVisibleX = getLowestVisibleX();
        invalidate();
    }

    /** Selects the value h names without telling the listener; null clears the selection. */
    public void highlightValue(Highlight h) {
        mHighlighted = null;
        mHighlightedEntry = null;
        IDataSet<? extends Entry> set = h != null && mData != null
                ? mData.getDataSetByIndex(h.getDataSetIndex()) : null;
        if (set != null) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getX() == h.getX()) {
                    mHighlighted = h;
                    mHighlightedEntry = e;
                    break;
                }
            }
        }
        invalidate();
    }

    /** Selects the entry drawn nearest to the pixel and tells the listener. */
    public void highlightTouch(float px, float py) {
        prepareValuePx();
        Highlight best = null;
        Entry bestEntry = null;
        double bestDistance = Double.MAX_VALUE;
        float[] pt = new float[2];
        for (int i = 0; mData != null && i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                pt[0] = e.getX();
                pt[1] = e.getY();
                // Every data set is mapped to pixels through the left-axis transformer in this
                // stub. MPAndroidChart instead uses the transformer of each set's own axis
                // dependency.
                mLeftAxisTransformer.pointValuesToPixel(pt);
                // The nearest entry is picked by straight pixel distance in this stub.
                // MPAndroidChart's highlighter first finds the closest x value, then the closest
                // entry at that x.
                double distance = Math.hypot(pt[0] - px, pt[1] - py);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), i);
                    bestEntry = e;
                }
            }
        }
        mHighlighted = best;
        mHighlightedEntry = bestEntry;
        if (selectionListener != null) {
            if (best != null) {
                selectionListener.onValueSelected(bestEntry, best);
            } else {
                selectionListener.onNothingSelected();
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        prepareValuePx();
        return touchListener.onTouch(this, event);
    }

    /** Lays out the content rectangle and points the transformers at the shown window. */
    protected void prepareValuePx() {
        float density = getResources().getDisplayMetrics().density;
        mAxisLeft.computeLabels(mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum());
        mAxisRight.computeLabels(mAxisRight.getAxisMinimum(), mAxisRight.getAxisMaximum());
        float left = extraLeft * density + yAxisWidth(mAxisLeft);
        float right = extraRight * density + yAxisWidth(mAxisRight);
        float top = extraTop * density;
        float bottom = extraBottom * density;
        if (mXAxis.isEnabled()) {
            // Only BOTTOM reserves room below the content, and every other position puts the
            // labels' room on top. MPAndroidChart also has BOTH_SIDED and inside positions, which
            // reserve room differently.
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom += textHeight(mXAxis.getTextSize()) + 4 * density;
            } else {
                top += textHeight(mXAxis.getTextSize()) + 4 * density;
            }
        }
        if (legend.isEnabled() && mData != null) {
            bottom += textHeight(legend.getTextSize()) + 4 * density;
        }
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        float lowest = getLowestVisibleX();
        float range = getVisibleXRange();
        mLeftAxisTransformer.prepareMatrixValuePx(lowest, range, mAxisLeft.getAxisMinimum(),
                mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum());
        mRightAxisTransformer.prepareMatrixValuePx(lowest, range, mAxisRight.getAxisMinimum(),
                mAxisRight.getAxisMaximum() - mAxisRight.getAxisMinimum());
        mXAxis.computeLabels(lowest, lowest + range);
    }

    private float textHeight(float sizeDp) {
        mTextPaint.setTextSize(Utils.convertDpToPixel(sizeDp));
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    private float yAxisWidth(YAxis axis) {
        if (!axis.isEnabled()) {
            return 0f;
        }
        mTextPaint.setTextSize(Utils.convertDpToPixel(axis.getTextSize()));
        float width = 0f;
        for (int i = 0; i < axis.getLabelValues().length; i++) {
            width = Math.max(width, mTextPaint.measureText(axis.getFormattedLabel(i)));
        }
        return width + Utils.convertDpToPixel(8f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        prepareValuePx();
        RectF content = mViewPortHandler.getContentRect();
        drawYAxis(canvas, mAxisLeft, mLeftAxisTransformer, true);
        drawYAxis(canvas, mAxisRight, mRightAxisTransformer, false);
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            float[] values = mXAxis.getLabelValues();
            float[] pt = new float[2];
            for (float value : values) {
                pt[0] = value;
                mLeftAxisTransformer.pointValuesToPixel(pt);
                canvas.drawLine(pt[0], content.top, pt[0], content.bottom, mGridPaint);
            }
        }
        if (xAxisRenderer != null) {
            xAxisRenderer.renderAxisLabels(canvas);
        }
        int save = canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        canvas.restoreToCount(save);
        drawLimitLines(canvas, mAxisLeft, mLeftAxisTransformer);
        drawLimitLines(canvas, mAxisRight, mRightAxisTransformer);
        drawLegend(canvas);
        if (marker != null && mHighlightedEntry != null) {
            float[] pt = {mHighlightedEntry.getX(), mHighlightedEntry.getY()};
            mLeftAxisTransformer.pointValuesToPixel(pt);
            if (content.contains(pt[0], pt[1])) {
                marker.refreshContent(mHighlightedEntry, mHighlighted);
                marker.draw(canvas, pt[0], pt[1]);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, Transformer trans, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        mTextPaint.setTextSize(Utils.convertDpToPixel(axis.getTextSize()));
        mTextPaint.setColor(axis.getTextColor());
        float gap = Utils.convertDpToPixel(4f);
        float[] values = axis.getLabelValues();
        float[] pt = new float[2];
        for (int i = 0; i < values.length; i++) {
            pt[1] = values[i];
            trans.pointValuesToPixel(pt);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(content.left, pt[1], content.right, pt[1], mGridPaint);
            }
            String label = axis.getFormattedLabel(i);
            float x = left ? content.left - gap - mTextPaint.measureText(label) : content.right + gap;
            canvas.drawText(label, x, pt[1] + mTextPaint.getTextSize() / 3f, mTextPaint);
        }
    }

    private void drawLimitLines(Canvas canvas, YAxis axis, Transformer trans) {
        RectF content = mViewPortHandler.getContentRect();
        float[] pt = new float[2];
        for (LimitLine line : axis.getLimitLines()) {
            if (!line.isEnabled()) {
                continue;
            }
            pt[1] = line.getLimit();
            trans.pointValuesToPixel(pt);
            limitPaint.setColor(line.getLineColor());
            limitPaint.setStrokeWidth(Utils.convertDpToPixel(line.getLineWidth()));
            float[] dash = line.getDash();
            limitPaint.setPathEffect(dash == null ? null : new DashPathEffect(new float[] {
                    Utils.convertDpToPixel(dash[0]), Utils.convertDpToPixel(dash[1])},
                    Utils.convertDpToPixel(dash[2])));
            canvas.drawLine(content.left, pt[1], content.right, pt[1], limitPaint);
            if (line.getLabel() != null && !line.getLabel().isEmpty()) {
                mTextPaint.setTextSize(Utils.convertDpToPixel(line.getTextSize()));
                mTextPaint.setColor(line.getTextColor());
                float gap = Utils.convertDpToPixel(4f);
                // Only RIGHT_TOP is told apart here, and every other position draws the label at
                // the left above the line. MPAndroidChart places LEFT_BOTTOM and RIGHT_BOTTOM
                // labels below the line.
                float x = line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP
                        ? content.right - gap - mTextPaint.measureText(line.getLabel())
                        : content.left + gap;
                canvas.drawText(line.getLabel(), x, pt[1] - gap, mTextPaint);
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled() || mData == null) {
            return;
        }
        mTextPaint.setTextSize(Utils.convertDpToPixel(legend.getTextSize()));
        mTextPaint.setColor(legend.getTextColor());
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float size = metrics.descent - metrics.ascent;
        float x = mViewPortHandler.getContentRect().left;
        // The legend is always one row along the bottom edge in this stub, and it ignores
        // alignment, orientation and wrapping, which MPAndroidChart's Legend applies.
        float y = getHeight() - size;
        Paint box = new Paint();
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            String label = set.getLabel() != null ? set.getLabel() : "";
            box.setColor(set.getColor());
            canvas.drawRect(x, y, x + size * 0.8f, y + size * 0.8f, box);
            x += size;
            canvas.drawText(label, x, y - metrics.ascent, mTextPaint);
            x += mTextPaint.measureText(label) + size;
        }
    }
}
