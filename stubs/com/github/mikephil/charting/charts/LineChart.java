/* Stand-in for MPAndroidChart (not served by Maven Central): a chart of lines, each drawn through
 * its entries (straight or curved), with optional fill, circles, values and highlight lines. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

public class LineChart extends BarLineChartBase<LineData> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    @Override
    protected void drawData(Canvas canvas) {
        if (mData == null) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            int count = set.getEntryCount();
            if (count == 0) {
                continue;
            }
            float[] pts = new float[count * 2];
            for (int j = 0; j < count; j++) {
                Entry e = set.getEntryForIndex(j);
                pts[2 * j] = e.getX();
                pts[2 * j + 1] = e.getY();
            }
            mLeftAxisTransformer.pointValuesToPixel(pts);

            Path line = new Path();
            line.moveTo(pts[0], pts[1]);
            for (int j = 1; j < count; j++) {
                float px = pts[2 * j - 2], py = pts[2 * j - 1], cx = pts[2 * j], cy = pts[2 * j + 1];
                // Each curve's control points sit level with its two ends, a fraction of the x gap
                // inward; the library's cubic mode instead shapes them from the neighbouring
                // points' slopes.
                if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float d = (cx - px) * set.getCubicIntensity();
                    line.cubicTo(px + d, py, cx - d, cy, cx, cy);
                } else {
                    line.lineTo(cx, cy);
                }
            }

            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                // The fill always runs down to the content's bottom edge, whereas the library
                // fills to a line its fill formatter picks, such as zero when the data crosses it.
                fill.lineTo(pts[2 * count - 2], content.bottom);
                fill.lineTo(pts[0], content.bottom);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    int save = canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds((int) content.left, (int) content.top, (int) content.right,
                            (int) content.bottom);
                    drawable.draw(canvas);
                    canvas.restoreToCount(save);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    // The fill takes the line's colour here, while the library uses the data set's
                    // separate fill colour.
                    paint.setColor(set.getColor());
                    paint.setAlpha(85);
                    canvas.drawPath(fill, paint);
                }
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            canvas.drawPath(line, paint);

            if (mHighlighted != null && mHighlighted.getDataSetIndex() == i
                    && set.isDrawHighlightIndicatorsEnabled() && mHighlightedEntry != null) {
                float[] h = {mHighlightedEntry.getX(), mHighlightedEntry.getY()};
                mLeftAxisTransformer.pointValuesToPixel(h);
                paint.setColor(set.getHighLightColor());
                paint.setStrokeWidth(Utils.convertDpToPixel(1f));
                canvas.drawLine(h[0], content.top, h[0], content.bottom, paint);
                canvas.drawLine(content.left, h[1], content.right, h[1], paint);
            }

            // Circles are always drawn here, whereas the library draws them only when the data set
            // enables them.
            paint.setStyle(Paint.Style.FILL);
            float radius = Utils.convertDpToPixel(set.getCircleRadius());
            float hole = Utils.convertDpToPixel(set.getCircleHoleRadius());
            for (int j = 0; j < count; j++) {
                paint.setColor(set.getCircleColor(j));
                canvas.drawCircle(pts[2 * j], pts[2 * j + 1], radius, paint);
                if (set.isDrawCircleHoleEnabled() && hole < radius) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(pts[2 * j], pts[2 * j + 1], hole, paint);
                }
            }

            if (set.isDrawValuesEnabled()) {
                mTextPaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
                mTextPaint.setColor(set.getColor());
                for (int j = 0; j < count; j++) {
                    float value = set.getEntryForIndex(j).getY();
                    String text = set.getValueFormatter() != null
                            ? set.getValueFormatter().getFormattedValue(value)
                            : Utils.formatNumber(value, 1, false);
                    canvas.drawText(text, pts[2 * j] - mTextPaint.measureText(text) / 2f,
                            pts[2 * j + 1] - radius - Utils.convertDpToPixel(2f), mTextPaint);
                }
            }
        }
    }
}
