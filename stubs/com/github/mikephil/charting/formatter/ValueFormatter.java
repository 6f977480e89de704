/* Stand-in for MPAndroidChart (not served by Maven Central): turns an axis or entry value into its
 * label. */
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public abstract String getFormattedValue(float value);
}
