/*
 * Converts between dp and pixels using the system display metrics, and reads color resources
 * through ResourcesCompat with no theme. On xhigh-density screens both conversions apply an extra
 * 1.3333334 factor.
 */
package com.pelbetor.cordova.plugin.logic.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

public class ResourcesUtils {
  public static int getColor(Context context, int color) {
    return ResourcesCompat.getColor(context.getResources(), color, null);
  }

  public static int dpToPx(float dp) {
    DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    // For example, at xhigh density 30 dp first becomes 22.5 and is then scaled by density 2.0, so
    // the cast returns 45 px.
    if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
      dp /= 1.3333334f;
    }

    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
  }

  public static int pxToDp(float px) {
    DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    // This mirrors the dp step above. Because the int cast truncates, a round trip can lose a
    // fraction.
    if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
      px *= 1.3333334f;
    }

    return (int) (px / metrics.density);
  }


}
