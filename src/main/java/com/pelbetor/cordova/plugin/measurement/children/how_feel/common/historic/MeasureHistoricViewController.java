/*
 * Abstract screen controller that shows a history of measures on a scrollable chart, with a panel
 * above it for the selected value. Subclasses supply the chart instance, the value-panel layout,
 * the use case callback that loads measures, and the reaction to a point being picked or cleared.
 * prepareView builds the panel and the chart and wires the gesture, selection and marker
 * listeners. Resume, configuration change, retry and load-more requests all stop and rerun that
 * same loader. Results arrive through setData, which resizes the x axis around the new points and
 * keeps a window exactly RANGE_VIEW units wide. A nested renderer draws x labels on up to two
 * lines.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.historic;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.adapters.listener.ChartGestureListener;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseViewController;
import com.pelbetor.cordova.plugin.logic.customs_views.MyMarkerView;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Measure;
import com.pelbetor.cordova.plugin.logic.managers.LocaleManager;
import com.pelbetor.cordova.plugin.logic.managers.TimeManager;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.utils.ResourcesUtils;
import com.pelbetor.cordova.plugin.videoroom.video.utils.ArrayUtils;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class MeasureHistoricViewController<ValueType extends Measure, ChartType extends BarLineChartBase, CallbackType extends MeasureHistoricViewController.Callback> extends BaseViewController<CallbackType> implements MyMarkerView.Callback {

    /**
     * Width in x units of the visible window; it is used both for the gesture listener and as the
     * minimum and maximum visible range.
     */
    private static int RANGE_VIEW = 5;
    protected ValueType measure;

    /**
     * While true, onLoadMore ignores requests to fetch more; nothing in this class changes it, so
     * callers or subclasses must clear it.
     */
    public boolean endList = true;
    private TextView measureValueTextView;
    private TextView measureValue2TextView;

    protected ImageView diagnosticImageView;
    protected TextView measureValueMessageTextView;
    protected View valueLayout;

    @BindView(R.id.measure_value_container)
    protected ViewGroup measureContainerView;

    @BindView(R.id.measure_historic_title_text_view)
    TextView titleTextView;

    @BindView(R.id.measure_historic_chart_framelayout)
    FrameLayout frameChart;

    @BindView(R.id.measure_historic_chart_progressBar)
    ProgressBar progressBar;

    @BindView(R.id.measure_historic_chart_empty_textview)
    TextView emptyTextView;

    protected ChartType chart;
    protected TimeManager timeManager;

    /**
     * Replaced by the map given to setData whenever the new data has at least one data set.
     */
    private Hashtable<Float, String> labels = new Hashtable<Float, String>();

    private ChartGestureListener chartGestureListener;
    private OnChartValueSelectedListener chartValueSelectedListener;

    private YAxis yAxis;
    private XAxis xAxis;

    protected Hashtable<Integer, ValueType> measures;

    /**
     * Assigned inside initCallbacks; onResume checks it for null, while the other reload paths use
     * it directly.
     */
    private UseCaseCallbackImpl getMeasuresUseCaseMe;

    /**
     * Bound optionally by the view binding, so it may be null when the layout lacks that id;
     * setLastMeasureDaysTextView guards for this.
     */
    @BindView(R.id.measure_historic_message_text_view)
    TextView lastMeasureDaysTextView;

    public MeasureHistoricViewController() {
        measures = new Hashtable<>();
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();
        // Built here rather than in the constructor because it needs getActivity().
        this.timeManager = new TimeManager(getActivity(), new LocaleManager(getActivity()));
    }

    @Override
    protected UseCaseCallback[] initCallbacks() {
        // The assignment inside the array stores the subclass's callback so every later stop,
        // execute or retry reuses the same instance, and it is placed ahead of the base callbacks.
        return ArrayUtils.concat(new UseCaseCallback[] {getMeasuresUseCaseMe = getMeasuresUseCaseImpl()}, super.initCallbacks());
    }

    protected abstract UseCaseCallbackImpl getMeasuresUseCaseImpl();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Stop any running load before starting again so the measures are fetched afresh for the
        // new configuration.
        useCaseHandler.stopLoader(getMeasuresUseCaseMe);
        useCaseHandler.execute(getMeasuresUseCaseMe);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The progress bar is shown before reloading and is hidden later by hideLoading or
        // removeLoading.
        showLoading();

        if(getMeasuresUseCaseMe != null) {
            useCaseHandler.stopLoader(getMeasuresUseCaseMe);
            useCaseHandler.execute(getMeasuresUseCaseMe);
        }
    }

    @Override
    public void retryUseCase() {
        super.retryUseCase();

        useCaseHandler.stopLoader(getMeasuresUseCaseMe);
        useCaseHandler.retryUseCase(getMeasuresUseCaseMe);
    }

    protected void fillEmptyView() {
        // The empty message is visible exactly when the chart holds no data set.
        showEmptyView(!anyTransaction());
    }

    protected void removeLoadings() {
        hideLoading();
        removeLoading();
    }

    public void onLoadMore(boolean toLast) {
        // With toLast false, a new fetch starts only while endList is false; with toLast true
        // nothing is fetched and the gesture listener is only told loading finished.
        if(!toLast) {
            if(!endList){
                useCaseHandler.stopLoader(getMeasuresUseCaseMe);
                useCaseHandler.execute(getMeasuresUseCaseMe);
                showLoading();
            }
        }else{
            loadingFinished();
        }
    }

    public int getContentView() {
        return R.layout.fragment_measure_historic;
    }

    @Override
    public void prepareView() {
        super.prepareView();

        LayoutInflater inf = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and then added to measureContainerView; any id missing from the
        // subclass layout leaves the matching field null.
        valueLayout = inf.inflate(getLayoutValueId(), null);
        measureValueTextView = valueLayout.findViewById(R.id.measure_value_text_view);
        measureValue2TextView = valueLayout.findViewById(R.id.measure_value2_text_view);
        diagnosticImageView = valueLayout.findViewById(R.id.measure_value_image_view);
        measureValueMessageTextView = valueLayout.findViewById(R.id.measure_value_message_text_view);
        measureContainerView.addView(valueLayout);

        // Unchecked cast: instanceChart must return an instance of ChartType or later use fails.
        chart = (ChartType) instanceChart();
        chart.setBackgroundColor(getColor(R.color.TRANSPARENT));
        frameChart.addView(chart);

        // Kept invisible until showChart finds data sets.
        chart.setVisibility(View.INVISIBLE);

        xAxis = chart.getXAxis();

        chart.setDragEnabled(true);
        // Dragging on and zoom off, so the user pans through a fixed-width window instead of
        // rescaling it.
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);

        chart.getDescription().setEnabled(false);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // With the formatter returning "", every default x label is empty, and the custom renderer
        // draws nothing for empty labels.
        xAxis.setLabelCount(100);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        });

        xAxis.setTextSize(ResourcesUtils.pxToDp(getDimension(R.dimen.dp_16)));
        xAxis.setTextColor(getColor(R.color.grey_dark));

        // Provisional wide bounds; setData replaces them with bounds fitted to the loaded points.
        xAxis.setAxisMaximum(10000);
        xAxis.setAxisMinimum(-10000);

        chart.setXAxisRenderer(new CustomXAxisRenderer(
                chart.getViewPortHandler(), chart.getXAxis(),
                chart.getTransformer(YAxis.AxisDependency.LEFT)));

        chart.getAxisRight().setEnabled(false);

        yAxis = chart.getAxisLeft();
        yAxis.setDrawGridLines(true);

        yAxis.setTextSize(ResourcesUtils.pxToDp(getDimension(R.dimen.dp_16)));
        yAxis.setTextColor(getColor(R.color.grey));

        chart.setHighlightPerTapEnabled(true);

        // Forwards load-more events from scrolling to the outer onLoadMore, logging the direction
        // first.
        chartGestureListener = new ChartGestureListener(chart, RANGE_VIEW) {
            @Override
            public void onLoadMore(boolean toLast) {
                Log.e("MeasureHistoricView", "Where -> " + (toLast ? "toLast" : "toEnd"));
                MeasureHistoricViewController.this.onLoadMore(toLast);
            }
        };

        chartValueSelectedListener = new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The entry x is truncated to int; deselection passes null instead.
                MeasureHistoricViewController.this.showMeassureSelected((int) e.getX());
            }

            @Override
            public void onNothingSelected() {
                MeasureHistoricViewController.this.showMeassureSelected(null);
            }
        };

        chart.setOnChartGestureListener(chartGestureListener);
        chart.setOnChartValueSelectedListener(chartValueSelectedListener);

        chart.setExtraOffsets(ResourcesUtils.pxToDp(getDimension(R.dimen.dp_0)), ResourcesUtils.pxToDp(getDimension(R.dimen.dp_0)), ResourcesUtils.pxToDp(getDimension(R.dimen.dp_0)), ResourcesUtils.pxToDp(getDimension(R.dimen.dp_0)));
        // Caps the window now; setData later fixes it at both minimum and maximum.
        chart.setVisibleXRangeMaximum(RANGE_VIEW);

        // This controller is passed as the marker's callback.
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.view_marker, this);

        // set the marker to the chart
        mv.setChartView(chart);
        chart.setMarker(mv);
    }

    public void setYAxisLabelFormater(ValueFormatter valueFormatter) {
        yAxis.setValueFormatter(valueFormatter);
    }

    public void setYAxisLabelValues(float labelMin, float labelMax, int labelCount) {
        // Passing true forces exactly labelCount evenly spaced labels: for example min 0, max 200,
        // count 5 gives 0, 50, 100, 150, 200.
        yAxis.setLabelCount(labelCount, true);
        yAxis.setAxisMinimum(labelMin);
        yAxis.setAxisMaximum(labelMax);
        yAxis.setDrawGridLines(true);
    }

    protected abstract BarLineChartBase instanceChart();

    public void showLegend(boolean isVisible) {
        Legend legend = chart.getLegend();
        legend.setEnabled(isVisible);
    }

    public void addLimitLine(float limit, String label) {
        // Width, dash length, dash gap and text size come from dimension resources converted with
        // pxToDp; the dash phase is 0.
        LimitLine line = new LimitLine(limit, label);
        line.setLineWidth(ResourcesUtils.pxToDp(getActivity().getResources().getDimension(R.dimen.dp_2)));
        line.enableDashedLine(ResourcesUtils.pxToDp(getActivity().getResources().getDimension(R.dimen.dp_10)), ResourcesUtils.pxToDp(getActivity().getResources().getDimension(R.dimen.dp_10)), 0f);
        line.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        line.setTextSize(ResourcesUtils.pxToDp(getActivity().getResources().getDimension(R.dimen.dp_20)));
        yAxis.addLimitLine(line);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    protected abstract void showMeassureSelected(Integer xVal);

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // Any exception from the base call or the progress bar is swallowed; if the base call
        // throws, the progress bar stays as it was.
        try {
            super.hideLoading();
            progressBar.setVisibility(View.GONE);
        }catch (Exception ex) {

        }
    }

    public void removeLoading() {
        progressBar.setVisibility(View.GONE);
    }

    public boolean anyTransaction() {
        return (chart.getData() != null && chart.getData().getDataSets() != null && chart.getData().getDataSets().size() > 0);
    }

    public void loadingFinished() {
        // Tells the gesture listener the pending load is done, so it can report further load-more
        // events.
        chartGestureListener.loadOk();
    }

    public void showEmptyView(boolean show) {
        if (show) {
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            emptyTextView.setVisibility(View.GONE);
        }
    }

    public void setData(BarLineScatterCandleBubbleData scatterData, final Hashtable<Float, String> labels, final int maxRange) {
        // Null data clears the chart and scrolls back to x 0; no other step runs in that case.
        if(scatterData == null) {
            chart.setData(null);
            chart.moveViewToX(0);
        }else{
            // Computed before the new data is set, so the view jumps to the newest point only on
            // the first fill and later loads keep the scroll position.
            final boolean isNewChart = !(chart.getData() != null && chart.getData().getDataSetCount() != 0);
            int endPosition = 0;

            // If the new data has no data sets, the previous chart data and labels stay and
            // endPosition remains 0.
            if(scatterData.getDataSets() != null && scatterData.getDataSets().size() > 0) {
                this.labels = labels;
                // Bounds come from the first data set only; for example x from 0 to 9 with
                // maxRange 20 gives an axis from -(20 - 9) - 1 = -12 to 9 + 2 = 11.
                int startPosition = (int) ((IDataSet) scatterData.getDataSets().get(0)).getXMin();
                endPosition = (int) ((IDataSet) scatterData.getDataSets().get(0)).getXMax();

                chartGestureListener.setVisibleThresholds(startPosition, endPosition);

                xAxis.setAxisMaximum(endPosition + 2);
                xAxis.setAxisMinimum(-(maxRange - endPosition) - 1);

                chart.setData(scatterData);
            }

            chart.setVisibleXRangeMaximum(RANGE_VIEW);
            // Equal minimum and maximum lock the window at exactly RANGE_VIEW units.
            chart.setVisibleXRangeMinimum(RANGE_VIEW);

            if(isNewChart) {
                chart.moveViewToX(endPosition);
            }

            Legend legend = chart.getLegend();
            legend.setTextSize(ResourcesUtils.pxToDp(getActivity().getResources().getDimension(R.dimen.dp_20)));

            // Data first recomputes its bounds, then the chart recomputes axes, then invalidate
            // redraws, in that order.
            if(chart.getData() != null) {
                chart.getData().notifyDataChanged();
            }
            chart.notifyDataSetChanged();
            chart.invalidate();
        }
    }

    public void showChart() {
        // Same test as anyTransaction; without data sets the chart stays invisible.
        if(chart.getData() != null && chart.getData().getDataSets() != null && chart.getData().getDataSets().size() > 0) {
            chart.setVisibility(View.VISIBLE);
        }
    }

    public void moveXTo(int pos) {
        chart.moveViewToX(pos);
    }

    public void setValue(String value) {
        measureValueTextView.setText(value);
    }

    public void setValueColor(int color) {
        measureValueTextView.setTextColor(color);
    }

    public void setValue2(String value) {
        measureValue2TextView.setText(value);
    }

    public void setValue2Color(int color) {
        measureValue2TextView.setTextColor(color);
    }

    public void setLastMeasureDaysTextView(String daysString) {
        if(lastMeasureDaysTextView != null) {
            this.lastMeasureDaysTextView.setText(daysString);
        }
    }

    public void setValueMessage(String message) {
        // Showing the message also makes the view visible; no method here hides it again.
        measureValueMessageTextView.setText(message);
        measureValueMessageTextView.setVisibility(View.VISIBLE);
    }

    public void setValueMessageColor(int color) {
        measureValueMessageTextView.setTextColor(color);
    }

    public interface Callback extends BaseCallback {
        void onEnterHistoricManuallyClick();
    }

    protected abstract int getLayoutValueId();

    /**
     * Empty default hook; subclasses may override it, and the three click hooks below follow the
     * same pattern.
     */
    public void addPoints(ArrayList<Point> points) {

    }

    public void onDaysClicked() {

    }

    public void onWeeksClicked() {

    }

    public void onMonthsClicked() {

    }

    /**
     * Draws each x label on up to two lines split at "\n": "A\nB" puts A at y and B one text-size
     * lower, while text after a second newline and any null or empty label are not drawn.
     */
    public class CustomXAxisRenderer extends XAxisRenderer {

        CustomXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
            super(viewPortHandler, xAxis, trans);
        }

        @Override
        protected void drawLabel(Canvas c, String formattedLabel, float x, float y,
                                 MPPointF anchor, float angleDegrees) {
            if(formattedLabel != null && formattedLabel.length() > 0) {
                String[] labelTokens = formattedLabel.split("\n");

                Utils.drawXAxisValue(c, labelTokens[0], x, y, mAxisLabelPaint, anchor, angleDegrees);
                if(labelTokens.length > 1) {
                    Utils.drawXAxisValue(c, labelTokens[1], x, y + mAxisLabelPaint.getTextSize(), mAxisLabelPaint, anchor, angleDegrees);
                }
            }
        }
    }
}
