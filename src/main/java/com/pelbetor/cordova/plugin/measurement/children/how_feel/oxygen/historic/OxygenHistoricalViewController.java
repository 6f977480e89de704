/*
 * Shows a user's SpO2 history as a line chart and lets them inspect single readings. On the first
 * load the base class runs the use case, and GetOxygensUseCaseCallbackImpl receives the list;
 * fillView maps it to chart entries and caches it in spo2HList so later loads redraw without
 * reloading. Each measure gets an x position counted from an anchor measure at x = 0. The measures
 * map keyed by that x links chart taps, point colours, labels and the selected-value panel. A
 * value below SPO2H.OXYGEN_OK is shown in the KO colour, and any other value in the OK colour.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen.historic;

import android.app.Fragment;
import android.content.Loader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.SPO2H;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.SPO2HList;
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

public class OxygenHistoricalViewController extends MeasureHistoricViewController<SPO2H, LineChart, OxygenHistoricalViewController.Callback> {

    /**
     * Anchor measure drawn at x = 0; it is chosen only on the first fill, so later fills keep the
     * same measure at zero.
     */
    SPO2H zeroOxygen = null;

    public static OxygenHistoricalViewController newInstance() {
        OxygenHistoricalViewController instance = new OxygenHistoricalViewController();
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected UseCaseCallbackImpl getMeasuresUseCaseImpl() {
        return new OxygenHistoricalViewController.GetOxygensUseCaseCallbackImpl(this, genericErrorHandler);
    }

    @Override
    protected int getLayoutValueId() {
        return R.layout.view_oxygen_measure;
    }

    /**
     * x of the first entry; for example 5 measures anchored at position 2 give -2.
     */
    private int startIndex;

    /**
     * Circle colours, one per entry in the same order as the chart values.
     */
    private ArrayList<Integer> valuesDefaultColors;

    /**
     * Cached result of the use case, set in onSuccess after fillView has run.
     */
    SPO2HList spo2HList;

    @Override
    protected void loadViewData() {
        // Only the first load goes through the use case; after that the cached list is drawn
        // again.
        if (spo2HList == null) {
            super.loadViewData();
        } else {
            fillView(spo2HList);
        }

        // Labels at 80 and 105, the same bounds passed to setYAxisLabelValues below, are blanked.
        // Other values are truncated, not rounded, so 92.7 shows as 92 followed by the oxygen
        // symbol.
        setYAxisLabelFormater(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (value == 80) {
                    return "";
                }
                if (value == 105) {
                    return "";
                }
                return ((int) value) + OxygenHistoricalViewController.this.getString(R.string.oxygen_simbol);

            }
        });

        setYAxisLabelValues(80, 105, 6);

        showLegend(false);
    }

    @Override
    public LineChart instanceChart() {
        return new LineChart(this.getActivity());
    }

    /**
     * A null or empty list skips the chart but still runs fillEmptyView and loadingFinished, so
     * the loading state always ends.
     */
    private void fillView(SPO2HList measureList) {
        endList = measureList.isEndList();
        List<SPO2H> spo2hs = measureList.getSpo2hs();
        if (spo2hs != null && !spo2hs.isEmpty()) {
            Hashtable<Float, String> xLabelStringHash = new Hashtable<>();

            ArrayList<Entry> values = new ArrayList<>();
            valuesDefaultColors = new ArrayList<>();

            if (zeroOxygen == null) {
                // Picks the middle item, size()/2; with 5 measures that is position 2.
                zeroOxygen = measureList.get(measureList.size() / 2);
            }

            // x numbering starts at minus the anchor's index, so the anchor lands at 0; with the
            // anchor at index 2 the entries get x = -2, -1, 0, 1, 2. If the anchor is not in this
            // list, indexOf gives -1 and numbering starts at 1.
            int ite = -spo2hs.indexOf(zeroOxygen);
            startIndex = ite;

            for (SPO2H item : spo2hs) {
                xLabelStringHash.put((float) ite, timeManager.toString(item.getDate(), TimeManager.TimeFormat.DDMMYYYY_HH_mm_two));

                values.add(new Entry(ite, (float) item.getSpo2hValue()));

                // convert item values
                valuesDefaultColors.add(getSPO2hColor(item.getSpo2hValue()));

                // measures management in controller
                measures.put(ite, item);

                ite++;
            }
            setData(formatData(values, valuesDefaultColors), xLabelStringHash, measureList.getTotal());

            // Posted to the main looper so showChart runs after the current work. The isAdded
            // check skips it if the fragment has been detached in the meantime.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (isAdded()) {
                    showChart();
                }
            });

            // After the loop ite is one past the last x, so this selects the newest entry; in the
            // 5-item example it is x = 2.
            int indexMeasure = ite - 1;
            showMeassureSelected(indexMeasure);
        }
        fillEmptyView();
        loadingFinished();
    }

    /**
     * Uses red below SPO2H.OXYGEN_OK and grey otherwise, resolved against the activity, so it
     * needs the fragment to be attached.
     */
    private Integer getDefaultSPO2hColor(double measurement) {
        Integer color;
        if (measurement < SPO2H.OXYGEN_OK) {
            // KO
            color = ContextCompat.getColor(getActivity(), R.color.red);
        } else {
            color = ContextCompat.getColor(getActivity(), R.color.grey);
        }
        return color;
    }

    private Integer getSPO2hColor(double measurement) {
        Integer color;
        // A value exactly equal to OXYGEN_OK counts as OK; only values strictly below it are KO.
        if (measurement < SPO2H.OXYGEN_OK) {
            // KO
            color = getColor(R.color.meassure_color_ko);
        } else {
            color = getColor(R.color.meassure_color_ok);
        }
        return color;
    }

    private class GetOxygensUseCaseCallbackImpl extends UseCaseCallbackImpl<Void, SPO2HList, String> {

        GetOxygensUseCaseCallbackImpl(Fragment context, UseCaseCallback.ErrorHandler genericErrorHandler) {
            super(context, genericErrorHandler);
        }

        @Override
        public Loader<UseCaseResponse<SPO2HList, String>> onCreateLoader(int id, Bundle args) {
            return useCaseProvider.getGetOxygensUseCase();
        }

        /**
         * Loadings are removed before fillView draws the data, and the list is cached only after
         * it has been drawn.
         */
        @Override
        public void onSuccess(SPO2HList data) {
            super.onSuccess(data);
            removeLoadings();
            fillView(data);
            spo2HList = data;
        }

        /**
         * Shows an error dialog and logs the error, then calls loadingFinished so the screen
         * leaves its loading state even though no data arrived.
         */
        @Override
        public void onError(String error) {
            super.onError(error);
            dialogManager.showErrorDialog(error, "Critical");
            Log.i(LOG_TAG, "GetPulsesUseCase onError " + error);
            removeLoadings();
            loadingFinished();
        }
    }

    // Mapper

    private LineData formatData(ArrayList<Entry> values, ArrayList<Integer> valuesColors) {

        // One decimal place with grouping separators, so 97 is formatted as "97.0".
        DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");

        LineDataSet set1 = new LineDataSet(values, getString(R.string.temperature));

        set1.setDrawIcons(false);

        set1.setColor(getColor(R.color.ui_blue_pelbetor));
        // Each point's circle takes its KO or OK colour from valuesColors, while the line itself
        // keeps one fixed colour.
        set1.setCircleColors(valuesColors);

        set1.setHighlightEnabled(true);

        set1.setValueTextSize(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_16)));

        // On-chart value labels are turned off, so the value formatter below only applies where
        // the library still asks for formatted values.
        set1.setDrawValues(false);

        set1.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return mFormat.format(value) + OxygenHistoricalViewController.this.getString(R.string.oxygen_simbol);
            }
        });

        // Smooth cubic curve through the points; 0.2 keeps the bends close to straight segments.
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setCubicIntensity(0.2f);
        set1.setDrawHighlightIndicators(false);

        set1.setLineWidth(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_5)));
        set1.setCircleRadius(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_8)));
        set1.setDrawCircleHole(true);
        set1.setCircleHoleRadius(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_4)));

        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.fade_blue);
        set1.setDrawFilled(true);
        set1.setFillDrawable(drawable);

        set1.setHighLightColor(getColor(R.color.ui_blue_pelbetor));

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        return new LineData(dataSets);
    }


    /**
     * A null measurement hides the icon with INVISIBLE, so it keeps its layout space, clears the
     * message and greys the value. Otherwise the message, icon tint and value colour all switch
     * together between the KO and OK colours.
     */
    private void setValueDiagnostic(Integer measurement) {

        if (measurement == null) {
            diagnosticImageView.setVisibility(View.INVISIBLE);
            setValueMessage("");
            setValueColor(getColor(R.color.grey));
            return;
        }

        if (measurement < SPO2H.OXYGEN_OK) {
            // KO
            setValueMessage(getString(R.string.oxygen_ko_oxygen));
            setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.meassure_color_ko));
            diagnosticImageView.setVisibility(View.VISIBLE);
            diagnosticImageView.setColorFilter(getActivity().getResources().getColor(R.color.meassure_color_ko));
            setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ko));
        } else {
            // OK
            setValueMessage(getString(R.string.oxygen_ok_oxygen));
            setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.meassure_color_ok));
            diagnosticImageView.setVisibility(View.VISIBLE);
            diagnosticImageView.setColorFilter(getActivity().getResources().getColor(R.color.meassure_color_ok));
            setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ok));
        }

    }

    @Override
    protected void showMeassureSelected(Integer xValue) {
        // measure is a shared field reset on each call, so a missing key or a null xValue leads to
        // the empty state.
        measure = null;
        if (xValue != null) {
            measure = measures.get(xValue);
        }

        if (measure != null) {
            Date date = measure.getDate();
            setValue(String.format(getString(R.string.oxygen_with_simbol), measure.getFormattedSpo2h()));
            setValueDiagnostic(measure.getSpo2hValue());
            // The year is left out of the date when the measure is from the current year.
            setLastMeasureDaysTextView(timeManager.toString(date, DateUtils.isThisYear(date) ? TimeManager.TimeFormat.D_MMMM_7_HH_mm_ss : TimeManager.TimeFormat.D_MMMM_YYYY_7_HH_mm_ss));
        } else {
            setValue(getString(R.string.oxygen_empty));
            setValueDiagnostic(null);
            setLastMeasureDaysTextView("");
        }
    }

    /**
     * Returns a colour resource id, not a resolved colour, and overwrites the shared measure field
     * as a side effect. An x with no stored measure gets grey2.
     */
    @Override
    public int getBackgroundColor(Entry entry) {
        measure = null;
        int xValue = (int) entry.getX();
        measure = measures.get(xValue);
        if (measure != null) {
            if (measure.getSpo2hValue() < SPO2H.OXYGEN_OK) {
                return R.color.meassure_color_ko;
            } else {
                return R.color.meassure_color_ok;
            }
        } else {
            return R.color.grey2;
        }
    }

    /**
     * An x with no stored measure gives an empty string; otherwise the value is formatted like the
     * selected-value text.
     */
    @Override
    public String getValueFormatter(Entry entry) {
        measure = null;
        int xValue = (int) entry.getX();
        measure = measures.get(xValue);
        if (measure != null) {
            return String.format(getString(R.string.oxygen_with_simbol), measure.getFormattedSpo2h());
        } else {
            return "";
        }
    }

    /**
     * Adds nothing to the base Callback; it exists to fill the generic parameter.
     */
    public interface Callback extends MeasureHistoricViewController.Callback {

    }
}
