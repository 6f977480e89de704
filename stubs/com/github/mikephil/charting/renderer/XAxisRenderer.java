/* Stand-in for MPAndroidChart (not served by Maven Central): draws the x axis labels at the values
 * the axis picked, under (BOTTOM) or over (TOP) the content. */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer {
    protected final ViewPortHandler mViewPortHandler;
    protected final XAxis mXAxis;
    protected final Transformer mTrans;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        this.mViewPortHandler = viewPortHandler;
        this.mXAxis = xAxis;
        this.mTrans = trans;
    }

    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(mXAxis.getTextSize()));
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        RectF content = mViewPortHandler.getContentRect();
        // Every position other than BOTTOM is drawn above the content in this stub, and labels are
        // never rotated, whereas the library also places inside and both-sided labels and applies
        // the axis' label rotation.
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float gap = Utils.convertDpToPixel(4f);
        float y = bottom ? content.bottom + gap : content.top - gap;
        MPPointF anchor = new MPPointF(0.5f, bottom ? 0f : 1f);
        float[] values = mXAxis.getLabelValues();
        float[] pt = new float[2];
        for (int i = 0; i < values.length; i++) {
            pt[0] = values[i];
            pt[1] = 0f;
            mTrans.pointValuesToPixel(pt);
            if (pt[0] >= content.left && pt[0] <= content.right) {
                drawLabel(c, mXAxis.getFormattedLabel(i), pt[0], y, anchor, 0f);
            }
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor,
                             float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }
}
