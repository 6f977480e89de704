/*
 * Shows the temperature history as a smoothed line chart, with per-point colours and a detail
 * panel for the selected measurement. A loader callback fetches a TemperatureList. On success
 * fillView turns it into chart entries, x-axis date labels and entries in the shared measures map,
 * and the list is cached so later loadViewData calls redraw without fetching. Chart x positions
 * are offsets from a pivot measurement fixed on the first fill. The same offsets key measures,
 * which the selection panel, point background colour and value text use to find the measurement
 * behind an index or entry. Colours and diagnostic messages switch at
 * Temperature.TEMPERATURE_FEVER, inclusive.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.historic;

import android.app.Fragment;
import android.content.Loader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Temperature;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.TemperatureList;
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

public class TemperatureHistoricalViewController
        extends MeasureHistoricViewController<Temperature, LineChart, TemperatureHistoricalViewController.Callback> {

    public interface Callback extends MeasureHistoricViewController.Callback {
    }

    /**
     * Arguments bundle is set but empty; the screen takes no parameters.
     */
    public static TemperatureHistoricalViewController newInstance() {
        TemperatureHistoricalViewController temperatureHistoricalViewController = new TemperatureHistoricalViewController();

        final Bundle arguments = new Bundle();
        temperatureHistoricalViewController.setArguments(arguments);

        return temperatureHistoricalViewController;
    }

    /**
     * X offset of the first temperature in the latest fill, equal to minus the pivot's list
     * position, e.g. -3 when the pivot is fourth.
     */
    private int startIndex;
    /**
     * Pivot whose chart x is 0; chosen once from the first non-empty list and kept across fills so
     * positions stay stable.
     */
    Temperature zeroTemperature = null;
    /**
     * Point colours rebuilt on each fill, one per temperature in list order.
     */
    private ArrayList<Integer> valuesDefaultColors;
    /**
     * Last successfully loaded list; while set, loadViewData rebuilds from it instead of using the
     * parent's loading path.
     */
    TemperatureList temperatureList;

    @Override
    protected UseCaseCallbackImpl getMeasuresUseCaseImpl() {
        return new GetTemperaturesUseCaseCallbackImpl(this, genericErrorHandler);
    }

    @Override
    protected int getLayoutValueId() {
        return R.layout.view_temperature_measure;
    }

    @Override
    protected void loadViewData() {
        if (temperatureList == null) {
            super.loadViewData();
        } else {
            fillView(temperatureList);
        }
        // Y labels are truncated to whole degrees, e.g. 37.6 gives "37º", and the 34 label at the
        // bottom of the axis is left blank.
        setYAxisLabelFormater(new ValueFormatter() {

            @Override
            public String getFormattedValue(float value) {
                if (value == 34.0f) {
                    return "";
                } else {
                    return "" + (int) value + "º";
                }
            }
        });

        // The 34–42 range with count 9 matches one label per whole degree.
        setYAxisLabelValues(34.0f, 42.0f, 9);
        showLegend(false);
    }

    @Override
    public LineChart instanceChart() {
        return new LineChart(getActivity());
    }

    private class GetTemperaturesUseCaseCallbackImpl
            extends UseCaseCallbackImpl<Void, TemperatureList, String> {

        GetTemperaturesUseCaseCallbackImpl(Fragment fragment, UseCaseCallback.ErrorHandler errorHandler) {
            super(fragment, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<TemperatureList, String>> onCreateLoader(int id, Bundle args) {
            return useCaseProvider.getGetTemperaturesUseCase();
        }

        @Override
        public void onSuccess(TemperatureList temperatureList) {
            super.onSuccess(temperatureList);

            removeLoadings();

            fillView(temperatureList);

            // Stored after fillView so a later loadViewData reuses this list.
            TemperatureHistoricalViewController.this.temperatureList = temperatureList;
        }

        @Override
        public void onError(String errorCode) {
            super.onError(errorCode);
            dialogManager.showErrorDialog(errorCode, "Critical");
            Log.i(LOG_TAG, "GetTemperaturesUseCase onError " + errorCode);

            // Both calls end the loading state so the screen does not stay in progress after an
            // error.
            removeLoadings();
            loadingFinished();
        }
    }

    private void fillView(TemperatureList temperatureList) {

        // endList is updated even for empty lists, before the emptiness check.
        endList = temperatureList.isEndList();
        List<Temperature> temperatures = temperatureList.getTemperatures();
        // Null or empty lists skip the chart but still reach fillEmptyView and loadingFinished.
        if (temperatures != null && !temperatures.isEmpty()) {
            int index;
            Hashtable<Float, String> xVals = new Hashtable<>();
            ArrayList<Entry> yVals = new ArrayList<>();
            String date;
            valuesDefaultColors = new ArrayList<>();

            if (zeroTemperature == null) {
                // Middle element by integer division, e.g. 7 items pick position 3 and 6 items
                // pick position 3.
                zeroTemperature = temperatures.get(temperatures.size() / 2);
            }

            // With 5 temperatures and the pivot at position 2, x runs -2, -1, 0, 1, 2; if the
            // pivot is absent from this list, indexOf gives -1 and x starts at 1.
            index = -temperatures.indexOf(zeroTemperature);
            startIndex = index;
            for (Temperature temperature : temperatures) {
                date = timeManager.toString(temperature.getDate(), TimeManager.TimeFormat.DDMMYYYY_HH_mm_two);

                // Date label keyed by the same float x as the entry, so axis text lines up with
                // its point.
                xVals.put((float) index, date);

                yVals.add(new Entry(index, (float) temperature.getValue()));
                valuesDefaultColors.add(getTemperatureColor(temperature.getValue()));

                // measures shares the integer x key with the chart entries; keys from earlier
                // fills are not cleared here.
                measures.put(index, temperature);
                index++;
            }

            setData(formatData(yVals, valuesDefaultColors), xVals, temperatureList.getTotal());

            // showChart is posted to the main thread to run after the current work, and is skipped
            // if the fragment has been detached by then.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (isAdded()) {
                    showChart();
                }
            });

            // After the loop index is one past the last x, so index - 1 selects the last list
            // item, e.g. x 2 in the five-item example.
            showMeassureSelected(index - 1);
        }
        // Runs for every list, empty or not.
        fillEmptyView();

        loadingFinished();
    }

    /**
     * Below 38 all three bands give grey; 38 and above give red, e.g. 37.9 grey, 38.0 red.
     */
    private Integer getDefaultTemperatureColor(double temperature) {
        if (temperature < 35.6) {
            return ContextCompat.getColor(getActivity(), R.color.grey);
        } else if (temperature >= 35.6 && temperature < 37) {
            return ContextCompat.getColor(getActivity(), R.color.grey);
        } else if (temperature >= 37 && temperature < 38) {
            return ContextCompat.getColor(getActivity(), R.color.grey);
        } else {
            return ContextCompat.getColor(getActivity(), R.color.red);
        }
    }

    /**
     * At or above the fever constant the point gets the ko colour, otherwise ok.
     */
    private Integer getTemperatureColor(double temperature) {
        if (temperature >= Temperature.TEMPERATURE_FEVER) {
            return getColor(R.color.meassure_color_ko);
        } else {
            return getColor(R.color.meassure_color_ok);
        }
    }

    /**
     * Builds a single cubic line data set; colors must hold one entry per point, in order, for
     * setCircleColors.
     */
    private LineData formatData(ArrayList<Entry> yVals, ArrayList<Integer> colors) {
        // One decimal with digit grouping; applied to value labels, which setDrawValues(false)
        // keeps hidden.
        final DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");
        LineDataSet lineDataSet = new LineDataSet(yVals, getString(R.string.temperature));
        lineDataSet.setDrawIcons(false);
        lineDataSet.setColor(getColor(R.color.ui_blue_pelbetor));
        lineDataSet.setCircleColors(colors);
        lineDataSet.setHighlightEnabled(true);
        // Dimension resources are converted with pxToDp before being given to the chart.
        lineDataSet.setValueTextSize(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_16)));
        lineDataSet.setDrawValues(false);
        lineDataSet.setValueFormatter(new ValueFormatter() {

            @Override
            public String getFormattedValue(float value) {
                return mFormat.format(value) + "º";
            }
        });
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setCubicIntensity(0.2f);
        lineDataSet.setDrawHighlightIndicators(false);
        lineDataSet.setLineWidth(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_5)));
        lineDataSet.setCircleRadius(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_8)));
        lineDataSet.setDrawCircleHole(true);
        lineDataSet.setCircleHoleRadius(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_4)));

        // create a drawable and set as fill drawable
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.fade_blue);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillDrawable(drawable);

        lineDataSet.setHighLightColor(getColor(R.color.ui_blue_pelbetor));

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet); // add the data sets
        return new LineData(dataSets);
    }

    private void setValueDiagnostic(Double temperature) {

        // Null means no measurement: neutral thermometer, blank message and grey value.
        if (temperature == null) {
            diagnosticImageView.setImageResource(R.drawable.ico_termometro);
            setValueMessage("");
            setValueColor(getColor(R.color.grey));
        } else if (temperature >= Temperature.TEMPERATURE_FEVER) {
            setValueMessage(getString(R.string.measure_value_high));
            setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(),
                    R.color.meassure_color_ko));
            diagnosticImageView.setImageResource(R.drawable.ico_termometro_alto);
            setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ko));
        } else {
            setValueMessage(getString(R.string.measure_value_ok));
            setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(),
                    R.color.meassure_color_ok));
            diagnosticImageView.setImageResource(R.drawable.ico_termometro_normal);
            setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ok));
        }
    }

    @Override
    protected void showMeassureSelected(Integer index) {
        // Cleared first so a null or unknown index shows the empty state instead of the previous
        // measurement.
        this.measure = null;
        if (index != null) {
            this.measure = measures.get(index);
        }
        if (measure != null) {
            Date measureDate = measure.getDate();
            setValue(String.format(getString(R.string.temperature_with_simbol), measure.getFormattedTemperature()));
            setValueDiagnostic(measure.getValue());
            // The year is left out of the date text for measurements from the current year.
            setLastMeasureDaysTextView(timeManager.toString(measureDate, DateUtils.isThisYear(measureDate) ?
                    TimeManager.TimeFormat.D_MMMM_7_HH_mm_ss : TimeManager.TimeFormat.D_MMMM_YYYY_7_HH_mm_ss));
        } else {
            setValue(getString(R.string.temperature_empty));
            setValueDiagnostic(null);
            setLastMeasureDaysTextView("");
        }
    }

    @Override
    public int getBackgroundColor(Entry e) {
        // Returns a colour resource id, not a resolved colour, and overwrites the shared measure
        // field as a side effect.
        measure = null;
        // Entry x is cast to int to match the measures keys, e.g. x -2.0 finds key -2.
        int position = (int) e.getX();

        measure = measures.get(position);
        if (measure != null) {
            if (measure.getValue() >= Temperature.TEMPERATURE_FEVER) {
                return R.color.meassure_color_ko;
            } else {
                return R.color.meassure_color_ok;
            }
        }
        // grey2 is used when no measurement sits at that x.
        return R.color.grey2;
    }

    @Override
    public String getValueFormatter(Entry e) {
        // Same lookup as getBackgroundColor; an x with no measurement yields an empty string.
        measure = null;
        int position = (int) e.getX();

        measure = measures.get(position);
        if (measure != null) {
            return String.format(getString(R.string.temperature_with_simbol), measure.getFormattedTemperature());
        }
        return "";
    }
}
