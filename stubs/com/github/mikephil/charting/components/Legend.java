/* Stand-in for MPAndroidChart (not served by Maven Central): the legend; when enabled the chart
 * draws each data set's colour and label under its content. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
