package com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * An ECG wave in mV drawn as on ECG paper: the paper speed sets the millimetres per second, the
 * gain the millimetres per mV, with the screen's real millimetres (the grid of EcgBackgroundView).
 * 0 mV lies at half the height.
 */
public class ECGDrawWave extends DrawWave<Float> {

    /** Samples per second of the ECG wave. The device gives no rate; 250 is assumed. */
    static final int SAMPLE_RATE = 250;

    public enum PagerSpeed {
        VAL_25MM_PER_SEC(25f);

        final float mmPerSec;

        PagerSpeed(float mmPerSec) {
            this.mmPerSec = mmPerSec;
        }
    }

    public enum Gain {
        VAL_10MM_PER_MV(10f);

        final float mmPerMv;

        Gain(float mmPerMv) {
            this.mmPerMv = mmPerMv;
        }
    }

    private float pxPerMv;

    public ECGDrawWave() {
        super(Color.BLACK, 1f);
        setPagerSpeed(PagerSpeed.VAL_25MM_PER_SEC);
        setGain(Gain.VAL_10MM_PER_MV);
    }

    /** Pixels in one millimetre of the screen, across (horizontal) or down. */
    static float pxPerMm(boolean horizontal) {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return (horizontal ? dm.xdpi : dm.ydpi) / 25.4f;
    }

    public void setPagerSpeed(PagerSpeed speed) {
        padding = speed.mmPerSec / SAMPLE_RATE * pxPerMm(true);
        initWave(width, height);
        changed();
    }

    public void setGain(Gain gain) {
        pxPerMv = gain.mmPerMv * pxPerMm(false);
        changed();
    }

    public void addDataList(List<Float> data) {
        synchronized (dataList) {
            dataList.addAll(data);
            trim();
        }
        changed();
    }

    @Override
    protected float getY(Float d) {
        return height / 2 - d * pxPerMv;
    }
}
