/* Stand-in for MPAndroidChart (not served by Maven Central): the chart's description, which holds
 * no text here and so draws nothing. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
