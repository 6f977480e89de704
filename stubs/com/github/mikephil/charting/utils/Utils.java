/* Stand-in for MPAndroidChart (not served by Maven Central): number formatting, label drawing and
 * dp conversion. */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.NumberFormat;

public final class Utils {
    private Utils() {
    }

    /** Formats with exactly digitCount decimals, grouping thousands when asked (default locale). */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setGroupingUsed(separateThousands);
        format.setMinimumFractionDigits(digitCount);
        format.setMaximumFractionDigits(digitCount);
        return format.format(number);
    }

    /**
     * Draws text at (x, y). The anchor says which point of the text's box lies there, as fractions
     * of its width and height: (0.5, 0) is the middle of its top edge. The text turns around that
     * point by angleDegrees.
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint,
                                      MPPointF anchor, float angleDegrees) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float width = paint.measureText(text);
        float height = metrics.descent - metrics.ascent;
        int save = c.save();
        c.translate(x, y);
        if (angleDegrees != 0f) {
            c.rotate(angleDegrees);
        }
        c.drawText(text, -width * anchor.x, -metrics.ascent - height * anchor.y, paint);
        c.restoreToCount(save);
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
