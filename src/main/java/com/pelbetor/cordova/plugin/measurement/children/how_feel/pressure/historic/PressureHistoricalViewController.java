/*
 * Shows the blood-pressure history as a two-line chart, with systolic and diastolic readings
 * plotted per reading. The first load runs the pressures use case through a loader callback. On
 * success, fillView lays out the list and caches it so later view loads redraw without reloading.
 * Each reading gets an integer x position, and the inherited measures map stores the Pressure
 * under that same x. This lets selection, point colours and value labels map a chart entry back to
 * its reading. The last reading is selected after each fill.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.historic;

import android.app.Fragment;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Pressure;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.PressureList;
import com.pelbetor.cordova.plugin.logic.managers.TimeManager;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.logic.utils.DateUtils;
import com.pelbetor.cordova.plugin.logic.utils.ResourcesUtils;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.historic.MeasureHistoricViewController;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class PressureHistoricalViewController extends MeasureHistoricViewController<Pressure, LineChart, PressureHistoricalViewController.Callback> {

    /**
     * Set only after a successful load; loadViewData uses it to skip the use case on later loads.
     */
    PressureList pressureList;
    /**
     * The x position of the first reading in the most recent fill.
     */
    private int startIndex;
    private ArrayList<Integer> valuesDefaultColors = null;
    /**
     * Chosen once, on the first non-empty fill, and kept afterwards so x = 0 stays tied to that
     * same reading.
     */
    Pressure zeroPressure = null;

    public static PressureHistoricalViewController newInstance() {
        PressureHistoricalViewController fragment = new PressureHistoricalViewController();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected UseCaseCallbackImpl getMeasuresUseCaseImpl() {
        // The loader callback feeds its result into fillView, or shows an error dialog if the load
        // fails.
        return new GetPressuresUseCaseCallbackImpl(this, genericErrorHandler);
    }

    @Override
    protected int getLayoutValueId() {
        return R.layout.view_pressure_measure;
    }

    /**
     * Protected Methods
     */

    @Override
    protected void loadViewData() {
        // Only the first load goes through the superclass; once a list is cached, the chart is
        // rebuilt from it directly.
        if(pressureList == null){
            super.loadViewData();
        } else {
            fillView(pressureList);
        }

        setYAxisLabelFormater(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // A zero label is drawn as an empty string, so the bottom of the axis shows no
                // number.
                if (value == 0.0f){
                    return "";
                }
                return "" + ((int) value);
            }});

        setYAxisLabelValues(0.0f, 200.0f, 6);

        showLegend(false);
    }


    @Override
    public LineChart instanceChart() {
        return new LineChart(getActivity());
    }

    /**
     * Private Methods
     */
    private void fillView(PressureList list) {

        endList = list.isEndList();
        List<Pressure> pressures = list.getPressures();

        // A null or empty list shows the empty view, ends the loading state, and builds no chart.
        if (pressures == null || pressures.isEmpty()) {
            fillEmptyView();
            loadingFinished();
            return;
        }

        Hashtable<Float,String> listKeysDateTime = new Hashtable<Float,String>();
        ArrayList<Entry> diastolicEntries = new ArrayList<>();
        ArrayList<Entry> systolicEntries = new ArrayList<>();
        ArrayList<Integer> circleSystolicsColors = new ArrayList<Integer>();
        ArrayList<Integer> circleDiastolicsColors = new ArrayList<Integer>();

        if (zeroPressure == null) {
            // The middle reading becomes the anchor: for 5 readings, integer division gives
            // position 2.
            zeroPressure = pressures.get(pressures.size() / 2);
        }

        // x values start at the negated anchor position: with the anchor at position 2, five
        // readings get x values -2, -1, 0, 1 and 2. If the anchor is not found in the list,
        // indexOf returns -1 and the values start at 1.
        int index = -(pressures.indexOf(zeroPressure));

        startIndex = index;

        for (Pressure pressure : pressures) {


            // The float x maps to a date-time string, so the chart can label each point's position
            // with its reading time.
            listKeysDateTime.put(index * 1f, timeManager.toString(pressure.getDate(), TimeManager.TimeFormat.DDMMYYYY_HH_mm_two));

            // Each colour list
            // stays parallel to its entry list.
            Entry firstValue = new Entry(index * 1f, pressure.getDiastolicPressure());
            diastolicEntries.add(firstValue);

            Integer firstCircleColor = getDiastolicColor(pressure.getDiastolicPressure());
            // getDiastolicColor returns a colour resource id, which is resolved to a colour int
            // here because setCircleColors takes colour values.
            circleDiastolicsColors.add(ContextCompat.getColor(getActivity(), firstCircleColor));

            Entry secondValue = new Entry(index * 1f, pressure.getSystolicPressure());
            systolicEntries.add(secondValue);

            Integer secondCircleColor = getSystolicColor(pressure.getSystolicPressure());
            circleSystolicsColors.add(ContextCompat.getColor(getActivity(), secondCircleColor));

            // Save data
            measures.put(index, pressure);

            // The x value increments once per reading, so both entries and the map key for one
            // reading share the same x.
            index++;
        }

        // The diastolic lists are passed first, which matches formatData's parameter order, not
        // the order of the sets inside the chart.
        LineData mChartData = formatData(diastolicEntries, circleDiastolicsColors, systolicEntries, circleSystolicsColors);

        setData(mChartData, listKeysDateTime, list.getTotal());
        // Showing the chart is posted to the main thread, and isAdded is checked because the
        // fragment may have been detached before the post runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            if(isAdded()) {
                showChart();
            }
        });
        // The loop leaves index one past the last reading, for example 3 when x runs from -2 to 2,
        // so stepping back selects the newest reading.
        index--;
        showMeassureSelected(index);

        fillEmptyView();
        loadingFinished();
    }

    private Integer getSystolicColor(int systolicPressure) {
        // Systolic bands: below 120 is green, 120 to 128 is yellow, 129 to 138 is orange, and 139
        // or more is red; for example, 128 gives yellow and 129 gives orange.
        if (systolicPressure < 120) {
            return R.color.green;
        } else if (systolicPressure < 129) {
            return R.color.yellow;
        } else if (systolicPressure < 139) {
            return R.color.orange;
        }
        return R.color.red;
    }

    private Integer getDiastolicColor(int diastolicPressure) {
        // Diastolic bands: below 80 is green, 80 to 84 is yellow, 85 to 89 is orange, and 90 or
        // more is red.
        if (diastolicPressure < 80) {
            return R.color.green;
        } else if (diastolicPressure < 85) {
            return R.color.yellow;
        } else if (diastolicPressure < 90) {
            return R.color.orange;
        }
        return R.color.red;
    }

    /**
     * set1 is built from systolicEntries and set2 from diastolicEntries. The systolic set is
     * added to dataSets first.
     */
    private LineData formatData(ArrayList<Entry> diastolicEntries, ArrayList<Integer> circleDiastolicsColors,  ArrayList<Entry> systolicEntries, ArrayList<Integer> circleSystolicsColors ) {

        DecimalFormat decimalFormat = new DecimalFormat("###,###,##0.0");


        // Segunda grafica con los (valores de la tensión sistolica (mas alta))
        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(systolicEntries, getString(R.string.systolic_pressure));
        set1.setDrawIcons(false);
        set1.setColor(getColor(R.color.meassure_color_ok));
        set1.setCircleColors(circleSystolicsColors);
        set1.setHighlightEnabled(true);
        set1.setHighLightColor(Color.BLACK);
        // getDimension gives pixels, and pxToDp turns them into the units the chart's sizes are
        // passed in; the same conversion is used for line width and circle sizes.
        set1.setValueTextSize(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_16)));

        set1.setDrawValues(false);

        set1.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.format("%s",(int)value);
            }
        });

        // Smooths the line with cubic Bézier curves at an intensity of 0.2 instead of drawing
        // straight segments between points.
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setCubicIntensity(0.2f);


        // Desactiva el puntero lateral para visualizar el valor
        set1.setDrawHighlightIndicators(false);

        set1.setLineWidth(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_5)));
        set1.setCircleRadius(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_8)));

        set1.setDrawCircleHole(true);
        set1.setCircleHoleRadius(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_4)));



        // One drawable is shared by both sets, but only the systolic set turns filling on, so the
        // gradient appears under the systolic line only.
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.fade_blue);

        // Pinta el area del gradiente degradé
        set1.setDrawFilled(true);
        set1.setFillDrawable(drawable);

        // This later call replaces the black highlight colour set above, so systolic highlights
        // use the same blue as the diastolic line.
        set1.setHighLightColor(getColor(R.color.ui_blue_pelbetor));


        // Primera grafica con los valores de la tensión diastolica (mas baja)
        // create a dataset and give it a type
        LineDataSet set2 = new LineDataSet(diastolicEntries, getString(R.string.diastolic_pressure));
        set2.setDrawIcons(false);
        set2.setColor(getColor(R.color.ui_blue_pelbetor));

        set2.setCircleColors(circleDiastolicsColors);

        set2.setHighlightEnabled(true);

        set2.setValueTextSize(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_16)));

        set2.setDrawValues(false);

        set2.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.format("%s",(int)value);
            }
        });

        set2.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set2.setCubicIntensity(0.2f);


        // Desactiva el puntero lateral para visualizar el valor
        set2.setDrawHighlightIndicators(false);

        set2.setLineWidth(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_5)));

        set2.setCircleRadius(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_8)));

        set2.setDrawCircleHole(true);
        set2.setCircleHoleRadius(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_4)));


        // The fill drawable is attached here, but it stays hidden because filling is switched off
        // for the diastolic set.
        set2.setDrawFilled(false);
        set2.setFillDrawable(drawable);

        set2.setHighLightColor(getColor(R.color.ui_blue_pelbetor));




        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        dataSets.add(set2);



        return new LineData(dataSets);

    }


    private void setValueDiagnostic(Integer systolicPressure, Integer diastolicPressure) {

        // A null systolic value means nothing is selected: both values are greyed and the message
        // is cleared, and the message colour is left as it was.
        if (systolicPressure == null) {
            setValueMessage("");
            setValueColor(getColor(R.color.grey));
            setValue2Color(getColor(R.color.grey));

        } else {
            // The value is marked high when either reading exceeds its limit, and strictly
            // so. A value equal to its limit counts as ok.
            if (systolicPressure > Pressure.SYSTOLIC_OK || diastolicPressure > Pressure.DIASTOLIC_OK) {
                setValueMessage(getString(R.string.measure_value_high));
                setValueMessageColor(getColor(R.color.pulse_color_ko));
                setValueColor(getColor(R.color.meassure_color_ko));
                setValue2Color(getColor(R.color.meassure_color_ko));
            } else {
                setValueMessage(getString(R.string.measure_value_ok));
                setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.meassure_color_ok));
                setValueColor(getColor(R.color.meassure_color_ok));
                setValue2Color(getColor(R.color.meassure_color_ok));
            }
        }
    }

    @Override
    protected void showMeassureSelected(final Integer index) {

        // The shared measure field is cleared first, so a null or unknown index leaves no stale
        // reading selected.
        measure = null;

        if (index != null){
            measure = measures.get(index);
        }


        if (measure != null) {
            Date date = measure.getDate();
            setValue(measure.getFormattedSystolicPressure());
            setValue2(measure.getFormattedDiastolicPressure());
            setValueDiagnostic(measure.getSystolicPressure(), measure.getDiastolicPressure());
            // The year appears in the date only for readings from a previous year.
            setLastMeasureDaysTextView(timeManager.toString(date, DateUtils.isThisYear(date) ?
                            TimeManager.TimeFormat.D_MMMM_7_HH_mm_ss : TimeManager.TimeFormat.D_MMMM_YYYY_7_HH_mm_ss));
        } else {
            setValue(getString(R.string.pressure_empty));
            setValue2(getString(R.string.pressure_empty));
            setValueDiagnostic(null, null);
            setLastMeasureDaysTextView("");
        }
    }


    @Override
    public int getBackgroundColor(Entry current) {

        measure = null;

        // The entry's x is cast back to the integer key that fillView used in the measures map.
        int index = (int)(current.getX());

        measure = measures.get(index);

        if (measure != null) {

            // The entry counts as systolic when its y equals the reading's systolic value;
            // otherwise the diastolic band is used, so a reading whose two values are equal gets
            // the systolic colour for both points.
            if(measure.getSystolicPressure() == current.getY()){
                return getSystolicColor(measure.getSystolicPressure());
            } else
            {
                return getDiastolicColor(measure.getDiastolicPressure());
            }
        } else{
            // An x with no stored reading falls back to the grey2 colour resource.
            return R.color.grey2;
        }


    }

    @Override
    public String getValueFormatter(Entry current) {

        measure = null;

        int index = (int)(current.getX());

        measure = measures.get(index);

        if (measure != null) {

            // The same y comparison decides which value is returned; for example, a reading of
            // 130/85 at y = 85 returns the diastolic text.
            if(measure.getSystolicPressure() == current.getY()){
                return measure.getFormattedSystolicPressure();
            } else
            {
                return measure.getFormattedDiastolicPressure();
            }
        } else{
            return "";
        }


    }


    private class GetPressuresUseCaseCallbackImpl extends UseCaseCallbackImpl<Void, PressureList, String> {
        GetPressuresUseCaseCallbackImpl(Fragment context, UseCaseCallback.ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<PressureList, String>> onCreateLoader(int id, Bundle args) {
            return useCaseProvider.getGetPressuresUseCase();
        }

        @Override
        public void onSuccess(PressureList pressures) {
            // The superclass handler runs first, then the loading indicators are removed before
            // the chart is filled.
            super.onSuccess(pressures);

            removeLoadings();
            fillView(pressures);
            // The list is cached only after fillView returns, so a fill that throws leaves no
            // cached list behind.
            pressureList = pressures;
        }

        @Override
        public void onError(String error) {
            super.onError(error);
            // A failure shows an error dialog and logs the message, and it ends the loading state
            // without building a chart or caching anything.
            dialogManager.showErrorDialog(error, "Critical");
            Log.i(LOG_TAG, "GetPressuresUseCase onError " + error);
            removeLoadings();
            loadingFinished();
        }
    }



    /**
     * Callback
     */
    public interface Callback extends MeasureHistoricViewController.Callback {

    }
}
