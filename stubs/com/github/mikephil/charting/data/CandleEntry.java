/* Stand-in for MPAndroidChart (not served by Maven Central): an entry that carries a high value,
 * plotted at that high. */
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    private final float high;

    public CandleEntry(float x, float high) {
        super(x, high);
        this.high = high;
    }

    public float getHigh() {
        return high;
    }
}
