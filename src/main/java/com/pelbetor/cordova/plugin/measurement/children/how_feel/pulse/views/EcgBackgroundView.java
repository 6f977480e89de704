package com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ECG paper beneath an ECG wave: a line every millimetre, a thicker one every 5 mm, in the same
 * screen millimetres as ECGDrawWave, with a thick line through the middle (0 mV). The grid shows
 * from play() on; before, the paper is blank.
 */
public class EcgBackgroundView extends View {

    private static final int PAPER = Color.rgb(255, 244, 244);
    private final Paint minorPaint = new Paint();
    private final Paint majorPaint = new Paint();
    private boolean playing;

    public EcgBackgroundView(Context context) {
        this(context, null);
    }

    public EcgBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        minorPaint.setColor(Color.rgb(255, 200, 200));
        majorPaint.setColor(Color.rgb(235, 120, 120));
        majorPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void play() {
        playing = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(PAPER);
        if (!playing) {
            return;
        }
        float mmX = ECGDrawWave.pxPerMm(true);
        float mmY = ECGDrawWave.pxPerMm(false);
        int w = getWidth();
        int h = getHeight();
        for (int i = 0; i * mmX <= w; i++) {
            canvas.drawLine(i * mmX, 0, i * mmX, h, i % 5 == 0 ? majorPaint : minorPaint);
        }
        float middle = h / 2f;
        for (int i = 0; i * mmY <= middle; i++) {
            Paint paint = i % 5 == 0 ? majorPaint : minorPaint;
            canvas.drawLine(0, middle - i * mmY, w, middle - i * mmY, paint);
            canvas.drawLine(0, middle + i * mmY, w, middle + i * mmY, paint);
        }
    }
}
