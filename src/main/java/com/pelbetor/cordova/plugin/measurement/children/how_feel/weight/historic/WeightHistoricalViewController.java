/*
 * Shows a history of body measurements as a scrollable line chart, one WeightType at a time. The
 * list is fetched once through the weights use case loader, cached in weightList, and redrawn from
 * that cache when the view data is loaded again. displayData turns the shared weights list into
 * chart entries whose x is an offset around a pivot weight, and fills the inherited measures map
 * that selection, point colors and value text later read back by x. The type buttons wired in
 * prepareView go through resetData, which clears chart state and redraws the same list for the new
 * type.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.historic;

import android.app.Fragment;
import android.content.Loader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Weight;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.WeightList;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.WeightType;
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
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class WeightHistoricalViewController extends MeasureHistoricViewController<Weight, LineChart, WeightHistoricalViewController.Callback> {
    /**
     * Cleared by resetData on every type change; nothing in this class fills it.
     */
    private Highlight[] highlighted;
    /**
     * X offset of the first weight, the negative list index of zeroWeight; set together with
     * zeroIndex in displayData.
     */
    private int startIndex;
    private ArrayList<Integer> valuesDefaultColors;
    /**
     * One decimal with grouping in the default locale, e.g. 1234.56 formats as "1,234.6".
     */
    final DecimalFormat mFormat;
    /**
     * True until the scroll posted by displayData has run; resetData sets it back so a new type
     * scrolls again.
     */
    boolean firstTime;
    /**
     * Pivot weight drawn at x = 0; null makes displayData pick the middle of the list. Keeping it
     * between redraws of the same type keeps the x keys of measures stable.
     */
    Weight zeroWeight;
    WeightType weightType;
    /**
     * Last successful use case result; when non-null, loadViewData redraws from it instead of
     * loading again.
     */
    WeightList weightList;
    ArrayList<Weight> weights;
    /**
     * zeroIndex starts as the x of the first weight and ends one past the last x; labelsCount is
     * the number of y intervals.
     */
    int total, zeroIndex, labelsCount;

    public interface Callback extends MeasureHistoricViewController.Callback {
    }

    public WeightHistoricalViewController() {
        super();
        firstTime = true;
        mFormat = new DecimalFormat("###,###,##0.0");
        zeroWeight = null;
        // The weight is the type shown before any type button is tapped.
        weightType = WeightType.WEIGHT;
        weights = new ArrayList<>();
        total = 0;
        zeroIndex = 0;
        // Nine intervals give ten y labels, see setYAxisLabelValues in displayData.
        labelsCount = 9;
    }

    /**
     * An empty Bundle is set so getArguments returns a Bundle rather than null.
     */
    public static WeightHistoricalViewController newInstance() {
        WeightHistoricalViewController fragment = new WeightHistoricalViewController();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected UseCaseCallbackImpl getMeasuresUseCaseImpl() {
        return new GetWeightsUseCaseCallbackImpl(this, genericErrorHandler);
    }

    @Override
    protected int getLayoutValueId() {
        return R.layout.view_weight_historic_measure;
    }

    @Override
    protected void loadViewData() {
        // With nothing cached, the base class does the loading; otherwise the chart is rebuilt
        // from the cached list.
        if (weightList == null)
            super.loadViewData();
        else {
            fillView(weightList);
            WeightType weightTypeSave = weightType;
            // Nulling weightType makes resetData pass its same-type check, so the chart is cleared
            // and redrawn with a fresh pivot even though the type is unchanged.
            weightType = null;
            resetData(weightTypeSave);
        }
        showLegend(false); // No legend in this graph.
    }

    @Override
    public LineChart instanceChart() {
        return new LineChart(getActivity());
    }

    /**
     * Copies endList, weights and total into shared state, draws them for the current type, clears
     * any highlight and then ends the loading state.
     */
    private void fillView(WeightList weightList) {
        endList = weightList.isEndList();
        weights = weightList.getWeights();
        total = weightList.getTotal();
        displayData(weights, total, weightType);
        chart.highlightValue(null);
        loadingFinished();
    }

    private void resetData(WeightType weightType) {
        // A tap on the type already shown returns without redrawing.
        if (this.weightType == null || !this.weightType.equals(weightType)) {
            firstTime = true;
            this.weightType = weightType;
            highlighted = null;
            zeroWeight = null;
            chart.highlightValue(null);
            // Empties the chart first so no points of the previous type stay on screen during the
            // redraw.
            setData(null, new Hashtable<>(), total);
            displayData(weights, total, this.weightType);
        }

    }

    /**
     * Example: five weights and no pivot give zeroWeight = weights.get(2), so startIndex =
     * zeroIndex = -2, entries land at x -2 to 2, zeroIndex ends at 3, the view scrolls to 3 and
     * selects x 2, the last weight.
     */
    private void displayData(ArrayList<Weight> weights, int total, WeightType weightType) {
        setTitle(getTitle(weightType) + " -" + getWeightSymbol(weightType, false));
        if (weights != null && !weights.isEmpty()) {
            Float dataValue;
            Hashtable<Float, String> axisValues;
            axisValues = new Hashtable<>();
            ArrayList<Entry> values = new ArrayList<>();
            valuesDefaultColors = new ArrayList<>();
            // The pivot is only picked when absent, so redrawing the same type keeps earlier x
            // keys.
            if (zeroWeight == null) {
                zeroWeight = weights.get(weights.size() / 2);
            }
            zeroIndex = startIndex = -weights.indexOf(zeroWeight);
            // Starting bounds; if every value of this type is null they stay at 0 and 3000.
            float valueMax = 0;
            float valueMin = 3000;
            for (Weight weight : weights) {
                dataValue = null;
                // A weight with no value for this type adds no point, but x still advances below,
                // leaving a gap in the x keys.
                if (weight.getValue(weightType) != null) {
                    dataValue = weight.getValue(weightType).floatValue();
                    // The axis label, the entry and the measures map all share the same x key.
                    axisValues.put((float) zeroIndex, timeManager.toString(weight.getDate(), TimeManager.TimeFormat.DDMMYYYY_HH_mm_two));
                    values.add(new Entry(zeroIndex, dataValue));
                    valuesDefaultColors.add(getWeightColor(dataValue, weightType));
                    // showMeassureSelected, getBackgroundColor and getValueFormatter look weights
                    // up here by chart x, not by list index.
                    measures.put(zeroIndex, weight);

                    if (dataValue > valueMax)
                        valueMax = dataValue;
                    if (dataValue < valueMin)
                        valueMin = dataValue;

                }
                zeroIndex++;
            }
            setYAxisLabelFormater(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Zero gets no label; other values are cut to whole numbers, e.g. 72.8 shows
                    // as "72".
                    if (value == 0.0f)
                        return "";

                    return String.valueOf((int) value);
                }
            });
            int min = getMinValue(weightType, valueMin);
            // Example for WEIGHT with values 72.4 to 85.3: min 62, max 95, stretched to 98 so 9
            // steps of 4 fit exactly, with ten labels.
            setYAxisLabelValues(min, getMaxValueWithLabels(weightType, min, getMaxValue(weightType, valueMax), labelsCount), labelsCount + 1);
            setData(formatData(values, valuesDefaultColors, weightType), axisValues, total);

            if (firstTime) {
                // Posted to the main looper so it runs after the chart has taken the new data;
                // isAdded skips it if the fragment was detached in the meantime.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (isAdded()) {
                        firstTime = false;
                        // zeroIndex is one past the last x here, so the view scrolls to the end of
                        // the data.
                        moveXTo(zeroIndex);
                    }
                });
            }

            new Handler(Looper.getMainLooper()).post(() -> {
                if (isAdded())
                    showChart();
            });
            // zeroIndex - 1 is the x of the last weight in the list.
            showMeassureSelected(zeroIndex - 1);
        }
        // Runs whether or not there was data, including for an empty or null list.
        fillEmptyView();
    }

    /**
     * Localized name of the type for the title; types not listed give an empty string.
     */
    private String getTitle(WeightType weightType) {
        switch (weightType) {
            case WEIGHT:
                return getString(R.string.weight);
            case BMI:
                return getString(R.string.bmi);
            case BFR:
                return getString(R.string.bfr);
            case ROM:
                return getString(R.string.rom);
            case VWC:
                return getString(R.string.vwc);
            case BM:
                return getString(R.string.bm);
            case BMR:
                return getString(R.string.bmr);
            case UVI:
                return getString(R.string.uvi);
            case SFR:
                return getString(R.string.sfr);
            case PP:
                return getString(R.string.pp);
            case BODY_AGE:
                return getString(R.string.body_age);
            default:
                return "";

        }
    }

    /**
     * Every point gets the same ok color resource, whatever the value or type.
     */
    private Integer getWeightColor(double value, WeightType weightType) {
        int color = R.color.meassure_color_ok;
        return getColor(color);
    }

    /**
     * Builds a single smoothed data set with per-point circle colors and a blue fade fill; sizes
     * come from dimension resources converted with pxToDp.
     */
    private LineData formatData(ArrayList<Entry> values, ArrayList<Integer> valuesColors, WeightType weightType) {
        LineDataSet set = new LineDataSet(values, getWeightLabel(weightType));
        set.setDrawIcons(false);
        set.setColor(getColor(R.color.ui_blue_pelbetor));

        set.setCircleColors(valuesColors);
        set.setHighlightEnabled(true);
        set.setValueTextSize(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_16)));
        set.setDrawValues(false);
        set.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Uses the chart variant of the unit, so BMR values carry no unit here.
                return mFormat.format(value) + getWeightSymbol(weightType, true);
            }
        });

        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setCubicIntensity(0.2f);
        set.setDrawHighlightIndicators(false);
        set.setLineWidth(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_5)));
        set.setCircleRadius(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_8)));
        set.setDrawCircleHole(true);
        set.setCircleHoleRadius(ResourcesUtils.pxToDp(getResources().getDimension(R.dimen.dp_4)));
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.fade_blue);
        set.setDrawFilled(true);
        set.setFillDrawable(drawable);

        set.setHighLightColor(getColor(R.color.ui_blue_pelbetor));
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);
        return new LineData(dataSets);
    }

    /**
     * A null measure gives the grey thermometer and an empty message; any measure gets the ok
     * message, icon and colors.
     */
    private void setValueDiagnostic(Weight meassure, WeightType weightType) {
        if (meassure == null) {
            diagnosticImageView.setImageResource(R.drawable.ico_termometro);
            setValueMessage("");
            setValueColor(getColor(R.color.grey));
        } else {
            setValueMessage(getString(R.string.measure_value_ok));
            setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.meassure_color_ok));
            diagnosticImageView.setImageResource(R.drawable.ico_termometro_normal);
            setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ok));
        }
    }

    @Override
    protected void showMeassureSelected(Integer position) {
        measure = null;
        if (position != null) {
            measure = measures.get(position);
        }
        if (measure != null && measure.getValue(weightType) != null) {
            Date date = measure.getDate();
            setValue(mFormat.format(measure.getValue(weightType)) + getWeightSymbol(weightType, false));
            setValueDiagnostic(measure, weightType);
            // The year is left out of the date when it is the current year.
            setLastMeasureDaysTextView(timeManager.toString(date,
                    DateUtils.isThisYear(date) ? TimeManager.TimeFormat.D_MMMM_7_HH_mm_ss :
                            TimeManager.TimeFormat.D_MMMM_YYYY_7_HH_mm_ss));
        } else {
            // Also shown when the weight exists but has no value for the current type.
            setValue(getString(R.string.weight_empty));
            setValueDiagnostic(null, weightType);
            setLastMeasureDaysTextView("");
        }
    }

    @Override
    public int getBackgroundColor(Entry e) {
        measure = null;
        int index = (int) e.getX();
        measure = measures.get(index);
        if (measure != null) {
            return R.color.meassure_color_ok;
        }
        return R.color.grey2;
    }

    @Override
    public String getValueFormatter(Entry e) {
        measure = null;
        int index = (int) e.getX();
        measure = measures.get(index);
        if (measure != null && measure.getValue(weightType) != null) {
            return mFormat.format(measure.getValue(weightType)) + getWeightSymbol(weightType, true);
        }
        return "";
    }

    /**
     * Only WEIGHT is stretched: min 62 and max 95 give a span of 33, ceil(33 / 9) = 4, so the
     * result is 4 * 9 + 62 = 98; other types return max unchanged.
     */
    private int getMaxValueWithLabels(WeightType weightType, int min, int max, int labels) {
        switch (weightType) {
            case WEIGHT:
                int maxAll = max - min;
                int proportional = (int) Math.ceil(maxAll / (float) labels);
                return (proportional * labels) + min;
            default:
                return max;
        }
    }

    /**
     * WEIGHT adds 10 and truncates, 85.3 giving 95; BM also rounds down to tens, 63.2 giving 70;
     * BMR adds 500 and rounds down to hundreds, 1520 giving 2000; the listed percentage-like types
     * are fixed at 50 and the rest at 100.
     */
    private int getMaxValue(WeightType weightType, float max) {
        int maxRounded;
        switch (weightType) {
            case WEIGHT:
                maxRounded = (int) (max + 10);
                return (int) (maxRounded / 10f * 10f);
            case BFR:
            case BMI:
            case UVI:
            case SFR:
            case PP:
                return 50;
            case BM:
                maxRounded = (int) (max + 10);
                maxRounded = maxRounded / 10;
                return (int) (maxRounded * 10);
            case BMR:
                maxRounded = (int) (max + 500);
                maxRounded = maxRounded / 100;
                return (int) (maxRounded * 100);
            default:
                return 100;
        }
    }

    /**
     * Only WEIGHT gets a lower bound, the minimum less 10 truncated, e.g. 72.4 gives 62; other
     * types start at 0, and a negative result such as 8 giving -2 is raised to 0.
     */
    private int getMinValue(WeightType weightType, float min) {
        int minRounded = 0;
        switch (weightType) {
            case WEIGHT:
                minRounded = (int) ((min - 10) / 10f * 10f);
        }
        return minRounded >= 0 ? minRounded : 0;
    }


    /**
     * Label of the chart data set; uses the same strings as getTitle.
     */
    private String getWeightLabel(WeightType weightType) {
        switch (weightType) {
            case WEIGHT:
                return getString(R.string.weight);
            case BMI:
                return getString(R.string.bmi);
            case BFR:
                return getString(R.string.bfr);
            case ROM:
                return getString(R.string.rom);
            case VWC:
                return getString(R.string.vwc);
            case BM:
                return getString(R.string.bm);
            case BMR:
                return getString(R.string.bmr);
            case UVI:
                return getString(R.string.uvi);
            case SFR:
                return getString(R.string.sfr);
            case PP:
                return getString(R.string.pp);
            case BODY_AGE:
                return getString(R.string.body_age);
        }
        return "";
    }

    /**
     * The chart flag only changes BMR, which shows " Kcal" in text and nothing on the chart; BMI
     * and BODY_AGE get no unit at all.
     */
    private String getWeightSymbol(WeightType weightType, boolean chart) {

        switch (weightType) {
            case WEIGHT:
            case BM:
            case UVI:
                return " Kg";
            case BFR:
            case ROM:
            case VWC:
            case SFR:
            case PP:
                return " %";
            case BMR:
                if (!chart) {
                    return " Kcal";
                } else {
                    return "";
                }

        }
        return "";
    }

    @Override
    public void prepareView() {
        super.prepareView();
        // One button for each type except BODY_AGE; each tap goes through resetData, so tapping
        // the current type does nothing.
        valueLayout.findViewById(R.id.weight_historic_weight_image_view).setOnClickListener(view -> resetData(WeightType.WEIGHT));
        valueLayout.findViewById(R.id.weight_historic_bmi_image_view).setOnClickListener(view -> resetData(WeightType.BMI));
        valueLayout.findViewById(R.id.weight_historic_bfr_image_view).setOnClickListener(view -> resetData(WeightType.BFR));
        valueLayout.findViewById(R.id.weight_historic_rom_image_view).setOnClickListener(view -> resetData(WeightType.ROM));
        valueLayout.findViewById(R.id.weight_historic_vwc_image_view).setOnClickListener(view -> resetData(WeightType.VWC));
        valueLayout.findViewById(R.id.weight_historic_bm_image_view).setOnClickListener(view -> resetData(WeightType.BM));
        valueLayout.findViewById(R.id.weight_historic_bmr_image_view).setOnClickListener(view -> resetData(WeightType.BMR));
        valueLayout.findViewById(R.id.weight_historic_uvi_image_view).setOnClickListener(view -> resetData(WeightType.UVI));
        valueLayout.findViewById(R.id.weight_historic_sfr_image_view).setOnClickListener(view -> resetData(WeightType.SFR));
        valueLayout.findViewById(R.id.weight_historic_pp_image_view).setOnClickListener(view -> resetData(WeightType.PP));

    }

    /**
     * Loader callback for the weights use case; its results go to fillView and into the weightList
     * cache.
     */
    private class GetWeightsUseCaseCallbackImpl extends UseCaseCallbackImpl<Void, WeightList, String> {

        GetWeightsUseCaseCallbackImpl(Fragment context, UseCaseCallback.ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<WeightList, String>> onCreateLoader(int id, Bundle args) {
            return useCaseProvider.getGetWeightsUseCase();
        }

        @Override
        public void onSuccess(WeightList data) {
            super.onSuccess(data);
            removeLoadings();
            // The list is drawn before it is cached, so weightList stays null until a first
            // successful draw.
            fillView(data);
            weightList = data;
        }

        @Override
        public void onError(String error) {
            super.onError(error);
            // After the error dialog, loadingFinished still runs so the view leaves its loading
            // state without any data.
            dialogManager.showErrorDialog(error, "Critical");
            Log.i(LOG_TAG, "GetWeightsUseCase onError " + error);
            removeLoadings();
            loadingFinished();
        }
    }

}
