/*
 * Shows a dialog while a blood-oxygen (SpO2) reading is in progress, acting as the SPO2HListener
 * that the shared measuring-dialog base is typed on. Each wave sample that arrives is appended to
 * a PPGDrawWave, which the bound WaveView draws. When the final reading arrives, it is converted
 * to the SPO2H domain object, passed to the Callback, and the dialog closes itself. loadViewData
 * must run before samples arrive, because it clears the wave and attaches it to the view.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen.measuring;

import butterknife.BindView;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.SPO2H;
import com.pelbetor.cordova.plugin.logic.health_monitor.HealthMonitorManager;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.SPO2HDTO;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.MeasuringDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views.PPGDrawWave;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views.WaveView;

public class OxygenMeasuringDialogViewController extends MeasuringDialogViewController<HealthMonitorManager.SPO2HListener, OxygenMeasuringDialogViewController.Callback> implements HealthMonitorManager.SPO2HListener {

    @BindView(R.id.spo2h_measuring_oxWave) WaveView oxWaveView;
    /**
     * Holds every wave sample received during this dialog's measurement, and is the object the
     * WaveView reads from when it draws.
     */
    private PPGDrawWave oxWave = new PPGDrawWave();

    @Override
    protected int getContentView() {
        return R.layout.dialog_spo2h_measuring;
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();
        setTitle(getString(R.string.oxygen_body));
        setMessage(getString(R.string.oxygen_measuring_message));
        // Emptying the buffer first means a reopened dialog starts with a blank trace rather than
        // the previous measurement's samples.
        oxWave.clear();
        oxWaveView.setDrawWave(oxWave);
    }

    @Override
    public void onMeasureResult(SPO2HDTO spo2hNative) {
        // Converts the listener's DTO into the domain object before it leaves this dialog, so the
        // Callback never sees the DTO type.
        SPO2H spo2h = SPO2H.createFromDTO(spo2hNative);
        callback.onMeasureFinished(spo2h);
        // Dismissal comes after the callback, so the result has already been delivered when the
        // dialog closes.
        dismiss();
    }

    @Override
    public void onMeasureWave(int wave) {
        // Runs on every sample, so the progress display is shown as soon as the first wave value
        // arrives.
        showProgress();
        oxWave.addData(wave);
    }


    /**
     * Callback
     */
    public interface Callback extends MeasuringDialogViewController.Callback {
        /**
         * Receives the converted reading once per completed measurement, just before the dialog
         * dismisses.
         */
        void onMeasureFinished(SPO2H spo2h);
    }
}
