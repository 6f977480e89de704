/*
 * Shows a chart of past blood measures of one type, read from the fragment arguments, with a panel
 * for the selected measure's value, ok/high/low message and date. loadViewData sets the title,
 * then either starts the use case through GetBloodMeasuresUseCaseCallbackImpl or redraws the list
 * cached from an earlier success, and sets up the Y axis. fillView places each measure at an
 * integer x relative to one anchor measure and stores it in the inherited measures map. Selection,
 * marker colour and marker text all look the measure up by that x, and each lookup overwrites the
 * shared measure field.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.historic;

import android.app.Fragment;
import android.content.Loader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasure;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasureList;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasureType;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Cholesterol;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Glucose;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.UricAcid;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.BloodMeasureScaleType;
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

public class BloodHistoricalViewController
        extends MeasureHistoricViewController<BloodMeasure, LineChart, BloodHistoricalViewController.Callback> {

    /**
     * Bundle key under which newInstance stores the serialized measure type and initCallbacks
     * reads it back.
     */
    protected static final String ARG_MEASURE_TYPE = "arg_measure_type";

    private BloodMeasureType bloodMeasureType;
    /**
     * The x of the first measure in the list: the negated index of the anchor measure.
     */
    private int startIndex;
    /**
     * One circle colour per chart entry, in list order.
     */
    private ArrayList<Integer> valuesDefaultColors;
    /**
     * Anchor measure placed at x = 0; chosen once on the first non-empty load and kept afterwards.
     */
    BloodMeasure zeroBloodMeasure = null;
    /**
     * Set in onSuccess; while non-null, loadViewData redraws from it instead of loading again.
     */
    BloodMeasureList bloodMeasureList;

    public interface Callback extends MeasureHistoricViewController.Callback{

    }

    /**
     * The type travels in the fragment arguments so it is available again when the fragment is
     * recreated.
     */
    public static BloodHistoricalViewController newInstance(BloodMeasureType bloodMeasureType) {
        BloodHistoricalViewController bloodHistoricalViewController = new BloodHistoricalViewController();
        Bundle arguments = new Bundle();

        arguments.putSerializable(ARG_MEASURE_TYPE, bloodMeasureType);

        bloodHistoricalViewController.setArguments(arguments);

        return bloodHistoricalViewController;
    }

    @Override
    protected UseCaseCallbackImpl getMeasuresUseCaseImpl() {
        // The measure type becomes the request that onCreateLoader passes to the use case
        // provider.
        GetBloodMeasuresUseCaseCallbackImpl callback = new GetBloodMeasuresUseCaseCallbackImpl(this, genericErrorHandler);
        callback.setRequestValues(bloodMeasureType);
        return callback;
    }

    @Override
    protected int getLayoutValueId() {
        return R.layout.view_blood_measure;
    }

    @Override
    protected UseCaseCallback[] initCallbacks() {
        // Read here, ahead of the superclass call; getMeasuresUseCaseImpl and loadViewData both
        // depend on this field.
        bloodMeasureType = (BloodMeasureType) getArguments().getSerializable(ARG_MEASURE_TYPE);

        return super.initCallbacks();
    }

    @Override
    protected void loadViewData() {
        // No default branch, so any other type leaves the title unchanged.
        switch (bloodMeasureType) {
            case GLUCOSE:
                setTitle(getString(R.string.glucose));
                break;
            case CHOLESTEROL:
                setTitle(getString(R.string.cholesterol));
                break;
            case URIC_ACID:
                setTitle(getString(R.string.uric_acid));
                break;
        }


        // Null until the first successful load.
        if (bloodMeasureList == null) {
            super.loadViewData();
        } else {
            fillView(bloodMeasureList);
        }

        setYAxisLabelFormater(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The zero label is left blank so the origin carries no unit text.
                if (value == 0f) {
                    return "";
                }
                String bloodMeasureSimbolMg = getString(R.string.blood_measure_simbol_mg);
                // On the MG scale every type uses the mg symbol; otherwise uric acid gets its own
                // symbol and the other types share one.
                String bloodMeasureSymbolLocated =
                        (BloodMeasureScaleType.MG.equals(managersProvider.getHealthMonitorManager().getBloodMeasureScaleType()) ? bloodMeasureSimbolMg
                                : (bloodMeasureType.equals(BloodMeasureType.URIC_ACID)
                                ? getString(R.string.uric_acid_measure_simbol) : getString(R.string.blood_measure_simbol)));
                // The cast truncates, so 12.7 is shown as "12" followed by the unit.
                return (int) value + " " + bloodMeasureSymbolLocated;
            }
        });

        // The axis runs from 0 to twice the high threshold for the type in the current scale.
        setYAxisLabelValues(0f, getMaxLabelValue(bloodMeasureType), 9);
        showLegend(false);
    }

    /**
     * Builds a fresh domain object only to ask its high threshold; e.g. a threshold of 100 gives
     * an axis top of 200. Glucose and any unlisted type fall to the default branch.
     */
    private float getMaxLabelValue(BloodMeasureType bloodMeasureType) {
        double value;
        switch (bloodMeasureType) {
            case CHOLESTEROL:
                Cholesterol cholesterol = new Cholesterol();
                value = cholesterol.getValueHigh(managersProvider.getHealthMonitorManager().getBloodMeasureScaleType());
                break;
            case URIC_ACID:
                UricAcid uricAcid = new UricAcid();
                value = uricAcid.getValueHigh(managersProvider.getHealthMonitorManager().getBloodMeasureScaleType());
                break;
            default:
                Glucose glucose = new Glucose();
                value = glucose.getValueHigh(managersProvider.getHealthMonitorManager().getBloodMeasureScaleType());
        }
        return (float) (value * 2);
    }

    @Override
    public LineChart instanceChart() {
        return new LineChart(getActivity());
    }


    private void fillView(BloodMeasureList bloodList) {
        // endList is the inherited flag taken from the list returned by the use case.
        endList = bloodList.isEndList();
        List<BloodMeasure> measureList = bloodList.getBloodMeasures();
        if (measureList != null && !measureList.isEmpty()) {

            Hashtable<Float, String> xAxisHashtable = new Hashtable<>();
            ArrayList<Entry> chartEntryList = new ArrayList<>();
            valuesDefaultColors = new ArrayList<>();

            // The measure chosen on first load sits at x = 0 on later loads too
            if(zeroBloodMeasure == null) {
                // Middle element of the first list: with 5 measures, index 2.
                zeroBloodMeasure = measureList.get(measureList.size() / 2);
            }

            // With 5 measures and the anchor at index 2, startIndex is -2 and x runs -2..2. If the
            // anchor is absent from a later list, indexOf gives -1, so x starts at 1.
            startIndex = -measureList.indexOf(zeroBloodMeasure);
            int currentIndex = startIndex;

            for (BloodMeasure measure : measureList) {
                // Each x gets its own date label for the X axis.
                xAxisHashtable.put((float) currentIndex, timeManager.toString(measure.getDate(), TimeManager.TimeFormat.DDMMYYYY_HH_mm_two));

                // The y value is the measure converted to the scale currently selected in the
                // health monitor manager.
                chartEntryList.add(new Entry(currentIndex, (float)measure.getValue(managersProvider.getHealthMonitorManager().getBloodMeasureScaleType())));
                valuesDefaultColors.add(getBloodMeasureColor(measure));

                // Keyed by the same x as the chart entry, which is how selection and marker
                // callbacks find the measure.
                measures.put(currentIndex, measure);

                currentIndex++;
            }

            setData(formatData(chartEntryList, valuesDefaultColors), xAxisHashtable, bloodList.getTotal());

            // showChart is posted to run after the current main-thread work; isAdded guards
            // against the fragment having been detached in the meantime.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (isAdded()) {
                    showChart();
                }
            });
            // The loop leaves currentIndex one past the last entry (3 for x -2..2), so stepping
            // back selects the last measure in the list.
            currentIndex--;
            showMeassureSelected(currentIndex);
        }
        // Runs whether or not the list had measures.
        fillEmptyView();
        loadingFinished();
    }

    /**
     * A measure flagged either high or low counts as out of range.
     */
    private Integer getBloodMeasureColor(BloodMeasure measure) {
        if (measure.isValueHigh() || measure.isValueLow()) {
            return getColor(R.color.meassure_color_ko);
        } else {
            return getColor(R.color.meassure_color_ok);
        }
    }

    private Integer getBloodMeasureColor(double value, double limitValue) {
        if (value >= limitValue) {
            return getColor(R.color.meassure_color_ko);
        } else {
            return getColor(R.color.meassure_color_ok);
        }
    }

    private LineData formatData(ArrayList<Entry> values, ArrayList<Integer> colors) {


        // One decimal place with digit grouping.
        DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");
        LineDataSet lineDataSet = new LineDataSet(values, getString(R.string.glucose));
        lineDataSet.setDrawIcons(false);

        lineDataSet.setColor(getColor(R.color.ui_blue_pelbetor));
        // Circle colours line up with the entries by position, so both lists must be built in the
        // same order.
        lineDataSet.setCircleColors(colors);

        lineDataSet.setHighlightEnabled(true);
        lineDataSet.setValueTextSize(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_16)));

        lineDataSet.setDrawValues(false);

        lineDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String bloodMeasureSimbolMg = getString(R.string.blood_measure_simbol_mg);
                String bloodMeasureSymbolLocated =
                        (BloodMeasureScaleType.MG.equals(managersProvider.getHealthMonitorManager().getBloodMeasureScaleType()) ? bloodMeasureSimbolMg
                                : (bloodMeasureType.equals(BloodMeasureType.URIC_ACID)
                                ? getString(R.string.uric_acid_measure_simbol) : getString(R.string.blood_measure_simbol)));

                // Unlike the axis labels, no space separates the number from the unit.
                return mFormat.format(value) + bloodMeasureSymbolLocated;
            }
        });

        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setCubicIntensity(0.2f);
        lineDataSet.setDrawHighlightIndicators(false);

        lineDataSet.setLineWidth(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_5)));
        lineDataSet.setCircleRadius(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_8)));
        lineDataSet.setDrawCircleHole(true);
        lineDataSet.setCircleHoleRadius(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_4)));

        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.fade_blue);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillDrawable(drawable);

        lineDataSet.setHighLightColor(getColor(R.color.ui_blue_pelbetor));
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);

        return new LineData(dataSets);
    }

    /**
     * A null measure resets the panel to a neutral grey state with no message.
     */
    private void setValueDiagnostic(BloodMeasure measure) {
        if (measure == null) {
            diagnosticImageView.setImageResource(R.drawable.ico_glucose);
            setValueMessage("");
            setValueColor(getColor(R.color.grey));
            return;
        }
        if (!measure.isValueHigh() && !measure.isValueLow()) {
            setValueMessage(getString(R.string.measure_value_ok));
            setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.meassure_color_ok));
            diagnosticImageView.setImageResource(R.drawable.ico_glucose);
            setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ok));
        } else {
            // Inside the out-of-range branch, high is checked first, so a measure flagged both
            // ways reads as high.
            if (measure.isValueHigh()) {
                setValueMessage(getString(R.string.measure_value_high));

            } else {
                setValueMessage(getString(R.string.measure_value_low));

            }
            setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.meassure_color_ko));
            diagnosticImageView.setImageResource(R.drawable.ico_glucose);
            setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ko));

        }
    }

    @Override
    protected void showMeassureSelected(Integer x) {
        // Cleared first so a null or unmapped x never leaves the previous selection on screen.
        measure = null;
        if (x != null) {
            measure = measures.get(x);
        }
        if (measure != null) {
            Date date = measure.getDate();
            setValue(measure.getFormattedMeassure(managersProvider.getHealthMonitorManager().getBloodMeasureScaleType()));
            setValueDiagnostic(measure);
            // The year is omitted when the date falls in the current year.
            setLastMeasureDaysTextView(timeManager.toString(date,
                    DateUtils.isThisYear(date) ? TimeManager.TimeFormat.D_MMMM_7_HH_mm_ss : TimeManager.TimeFormat.D_MMMM_YYYY_7_HH_mm_ss));

        } else {
            // The empty placeholder picks its unit by the same rules as the axis labels.
            if (BloodMeasureScaleType.MG.equals(managersProvider.getHealthMonitorManager().getBloodMeasureScaleType())) {
                setValue(getString(R.string.blood_measure_empty_mg));
            } else {
                if(bloodMeasureType.equals(BloodMeasureType.URIC_ACID)){
                    setValue(getString(R.string.uric_acid_measure_empty));
                }else {
                    setValue(getString(R.string.blood_measure_empty));
                }

            }
            setValueDiagnostic(null);
            setLastMeasureDaysTextView("");
        }
    }

    @Override
    public int getBackgroundColor(Entry entry) {
        // Overwrites the shared measure field as a side effect of drawing the marker.
        measure = null;
        // Entries are created at integer x values, so the cast recovers the exact key.
        int x = (int) entry.getX();

        measure = measures.get(x);

        if(measure != null) {
            return !measure.isValueHigh() && !measure.isValueLow() ? R.color.meassure_color_ok : R.color.meassure_color_ko;
        }
        // Fallback when no measure is stored at that x.
        return R.color.grey2;
    }

    @Override
    public String getValueFormatter(Entry entry) {
        measure = null;
        int x = (int) entry.getX();

        measure = measures.get(x);

        if(measure != null) {

            return measure.getFormattedMeassure(managersProvider.getHealthMonitorManager().getBloodMeasureScaleType());

        }
        return "";
    }

    /**
     * Runs on the loader path and writes results straight into the enclosing fragment.
     */
    private class GetBloodMeasuresUseCaseCallbackImpl extends UseCaseCallbackImpl<BloodMeasureType, BloodMeasureList, String> {

        GetBloodMeasuresUseCaseCallbackImpl(Fragment context, UseCaseCallback.ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<BloodMeasureList, String>> onCreateLoader(int id, Bundle args) {
            return useCaseProvider.getGetBloodMeasuresUseCase(this.request);
        }

        @Override
        public void onSuccess(BloodMeasureList bloodMeasureList) {
            super.onSuccess(bloodMeasureList);

            removeLoadings();
            fillView(bloodMeasureList);

            // Cached after drawing, so later loadViewData calls redraw without a new request.
            BloodHistoricalViewController.this.bloodMeasureList = bloodMeasureList;
        }

        @Override
        public void onError(String error) {
            super.onError(error);

            // On error the chart and empty view are not refreshed; only the loading state is
            // cleared.
            dialogManager.showErrorDialog(error, "Critical");
            Log.i(LOG_TAG, "GetBloodMeasuresUseCase onError " + error);
            removeLoadings();
            loadingFinished();
        }
    }
}
