/*
 * Dialog shown while the health monitor measures blood pressure; it is itself the PressureListener
 * that receives the outcome. A result is turned into a Pressure, shown in the two value slots,
 * passed to callback.onMeasureFinished, and then the dialog is dismissed. A failure passes its
 * PressureFailType to callback.onMeasureError, and the dialog is dismissed in the same way. Each
 * outcome reports to the callback first and dismisses second.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.measuring;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Pressure;
import com.pelbetor.cordova.plugin.logic.health_monitor.HealthMonitorManager;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.PressureDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.PressureFailType;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.MeasuringDialogViewController;

public class PressureMeasuringDialogViewController extends MeasuringDialogViewController<HealthMonitorManager.PressureListener, PressureMeasuringDialogViewController.Callback> implements HealthMonitorManager.PressureListener {

    @Override
    protected int getContentView() {
        return R.layout.dialog_pressure_measuring;
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();

        setTitle(getString(R.string.pressure_body));
    }

    @Override
    public void onMeasureResult(PressureDTO pressureDTO) {
        // The DTO from the monitor is converted once here, so the display and the callback share
        // the same Pressure object.
        final Pressure pressure = Pressure.createFromDTO(pressureDTO);

        // Mostrar resultados
		setValue(pressure.getFormattedSystolicPressure());
		setValue2(pressure.getFormattedDiastolicPressure());

		// The callback runs before dismiss, so the receiver gets the reading while this dialog is
		// still attached.
		callback.onMeasureFinished(pressure);
		dismiss();
    }

    @Override
    public void onMeasureError(PressureFailType reason) {
        callback.onMeasureError(reason);
        dismiss();
    }

    /**
     * Adds the two pressure outcomes to the base measuring callback that the host implements.
     */
    public interface Callback extends MeasuringDialogViewController.Callback {

        void onMeasureFinished(Pressure measure);

        void onMeasureError(PressureFailType reason);
    }

}
