/* Stand-in for MPAndroidChart (not served by Maven Central): what a chart reads from any data set. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IDataSet<T extends Entry> {
    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    /** Recomputes the bounds below from the entries. */
    void calcMinMax();

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    int getColor();

    boolean isHighlightEnabled();

    boolean isDrawValuesEnabled();

    /** Null when no formatter was set. */
    ValueFormatter getValueFormatter();

    /** In dp. */
    float getValueTextSize();
}
