/*
 * Runs the ECG measuring dialog and draws the incoming wave live. loadViewData first runs the base
 * setup, then creates the wave drawer, attaches it to the surface view, clears it, sets 25 mm/s
 * paper speed and 10 mm/mV gain, and starts the background. As the monitor listener, each sample
 * shows progress and is appended to the drawer. The final result is turned into an ECG, passed to
 * the callback, and the dialog is dismissed. loadViewData must run before any sample arrives,
 * because ecgDrawWave is null until then.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.measuring;

import butterknife.BindView;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.ECG;
import com.pelbetor.cordova.plugin.logic.health_monitor.HealthMonitorManager;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.ECGDTO;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.MeasuringDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views.ECGDrawWave;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views.EcgBackgroundView;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views.WaveSurfaceView;

public class ECGMeasuringDialogViewController extends MeasuringDialogViewController<HealthMonitorManager.ECGListener, ECGMeasuringDialogViewController.Callback> implements HealthMonitorManager.ECGListener {
    @BindView(R.id.ecg_measuring_ecgbackground)
    EcgBackgroundView ecgBackgroundView;
    @BindView(R.id.ecg_measuring_ecgwaveview)
    WaveSurfaceView ecgWaveView;

    private ECGDrawWave ecgDrawWave;

    @Override
    protected int getContentView() {
        return R.layout.dialog_ecg_measuring;
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();

        // 初始化波形
        ecgDrawWave = new ECGDrawWave();
        ecgWaveView.setDrawWave(ecgDrawWave);

        ecgDrawWave.clear();

        ecgDrawWave.setPagerSpeed(ECGDrawWave.PagerSpeed.VAL_25MM_PER_SEC);
        ecgDrawWave.setGain(ECGDrawWave.Gain.VAL_10MM_PER_MV);

        // 初始化背景
        ecgBackgroundView.play();
    }


    @Override
    public void onMeasureResult(ECGDTO ecg) {
        // The callback gets the converted result before the dialog closes.
        callback.onMeasureFinished(ECG.createFromDTO(ecg));
        dismiss();
    }

    @Override
    public void onMeasureWave(float waveValue) {
        // This runs on every sample, not just the first.
        showProgress();

        // 波形绘制
        ecgDrawWave.addData(waveValue);
    }

    /**
     * Extends the base callbacks with the finished event that carries the converted ECG.
     */
    public interface Callback extends MeasuringDialogViewController.Callback {
        void onMeasureFinished(ECG ecg);
    }
}
