/* Stand-in for MPAndroidChart (not served by Maven Central): the data sets a chart shows, with the
 * bounds of all their entries. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class BarLineScatterCandleBubbleData<T extends IDataSet<? extends Entry>> {
    protected final List<T> dataSets;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    protected BarLineScatterCandleBubbleData(List<T> dataSets) {
        this.dataSets = dataSets != null ? dataSets : new ArrayList<T>();
        calcMinMax();
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /** Null for an index out of range. */
    public T getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    /** Call after the entries of a data set changed. */
    public void notifyDataChanged() {
        calcMinMax();
    }

    /** Bounds over the data sets that have entries; all 0 when none has. */
    protected void calcMinMax() {
        boolean any = false;
        for (T set : dataSets) {
            set.calcMinMax();
            if (set.getEntryCount() == 0) {
                continue;
            }
            xMin = any ? Math.min(xMin, set.getXMin()) : set.getXMin();
            xMax = any ? Math.max(xMax, set.getXMax()) : set.getXMax();
            yMin = any ? Math.min(yMin, set.getYMin()) : set.getYMin();
            yMax = any ? Math.max(yMax, set.getYMax()) : set.getYMax();
            any = true;
        }
        if (!any) {
            xMin = xMax = yMin = yMax = 0f;
        }
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
