/* Stand-in for MPAndroidChart (not served by Maven Central): an axis's range, labels and grid.
 * The range follows the data unless a minimum or maximum was set. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    private ValueFormatter valueFormatter;
    private boolean drawGridLines = true;
    private int labelCount = 6;
    private boolean forceLabels = false;
    private boolean customAxisMin = false;
    private boolean customAxisMax = false;
    private float axisMinimum = 0f;
    private float axisMaximum = 0f;

    /** The values that get a label, from the last computeLabels. */
    private float[] labelValues = new float[0];
    private int labelDecimals = 0;

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    /** With force the labels are exactly count, evenly spaced from the minimum to the maximum. */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        this.forceLabels = force;
    }

    public void setAxisMinimum(float min) {
        customAxisMin = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customAxisMax = true;
        axisMaximum = max;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** Takes the data's bounds for the ends that were not set; an empty span widens by 1 each way. */
    public void calculate(float dataMin, float dataMax) {
        float min = customAxisMin ? axisMinimum : dataMin;
        float max = customAxisMax ? axisMaximum : dataMax;
        if (max == min) {
            if (!customAxisMin) {
                min -= 1f;
            }
            if (!customAxisMax) {
                max += 1f;
            }
        }
        axisMinimum = min;
        axisMaximum = max;
    }

    /**
     * Picks the labelled values between min and max: with a forced count, that many evenly spaced;
     * otherwise the multiples of a round step (1, 2 or 5 times a power of ten) that gives about
     * labelCount labels.
     */
    public void computeLabels(float min, float max) {
        double range = max - min;
        if (labelCount <= 0 || !(range > 0)) {
            labelValues = new float[0];
            return;
        }
        double step;
        List<Float> values = new ArrayList<>();
        if (forceLabels) {
            step = labelCount > 1 ? range / (labelCount - 1) : range;
            for (int i = 0; i < labelCount; i++) {
                values.add((float) (min + i * step));
            }
        } else {
            double raw = range / labelCount;
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double m = raw / magnitude;
            step = (m > 5 ? 10 : m > 2 ? 5 : m > 1 ? 2 : 1) * magnitude;
            double first = Math.ceil(min / step) * step;
            for (int i = 0; first + i * step <= max + step * 1e-6; i++) {
                values.add((float) (first + i * step));
            }
        }
        labelValues = new float[values.size()];
        for (int i = 0; i < labelValues.length; i++) {
            labelValues[i] = values.get(i);
        }
        labelDecimals = step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step));
    }

    public float[] getLabelValues() {
        return labelValues;
    }

    /** The label of the value at index, through the formatter when one is set. */
    public String getFormattedLabel(int index) {
        float value = labelValues[index];
        return valueFormatter != null ? valueFormatter.getFormattedValue(value)
                : Utils.formatNumber(value, labelDecimals, false);
    }
}
