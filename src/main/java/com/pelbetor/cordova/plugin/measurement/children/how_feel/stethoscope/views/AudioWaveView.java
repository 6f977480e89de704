package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.views;

import android.content.Context;
import android.util.AttributeSet;

import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views.WaveView;

/**
 * The view the stethoscope measuring dialog draws its AudioWave in.
 */
public class AudioWaveView extends WaveView {

    public AudioWaveView(Context context) {
        super(context);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
