package com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SpO2 pulse wave (PPG). Its samples have no unit, so the lowest and highest of those kept
 * span the height, less a tenth above and below.
 */
public class PPGDrawWave extends DrawWave<Integer> {

    private int min;
    private int max;

    public PPGDrawWave() {
        super(Color.BLUE, 2 * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void drawWave(Canvas canvas) {
        List<Integer> list = new ArrayList<>(dataList);
        if (list.isEmpty()) {
            return;
        }
        min = Collections.min(list);
        max = Collections.max(list);
        super.drawWave(canvas);
    }

    @Override
    protected float getY(Integer d) {
        float margin = height / 10;
        if (max == min) {
            return height / 2;
        }
        return height - margin - (d - min) * (height - 2 * margin) / (max - min);
    }
}
