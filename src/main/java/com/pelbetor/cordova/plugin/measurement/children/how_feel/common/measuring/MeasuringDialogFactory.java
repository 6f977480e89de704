/*
 * Picks the measuring dialog for a measurement type and hands it the health monitor manager before
 * returning it. PULSE and ELECTROCARDIOGRAM both get the ECG dialog. GLUCOSE, CHOLESTEROL and
 * URIC_ACID are built through their newInstance methods, and the other types through constructors.
 * Any type not listed falls back to the temperature dialog, so a non-null operative always yields
 * a dialog, while a null operative makes the enum switch throw NullPointerException.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring;

import com.pelbetor.cordova.plugin.logic.health_monitor.HealthMonitorManager;
import com.pelbetor.cordova.plugin.logic.objects.OperativeType;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.measuring.CholesterolMeasuringDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.measuring.GlucoseMeasuringDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.measuring.UricAcidMeasuringDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen.measuring.OxygenMeasuringDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.measuring.PressureMeasuringDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.measuring.ECGMeasuringDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.measuring.TemperatureMeasuringDialogViewController;

public class MeasuringDialogFactory {

    /**
     * Example: getDialog(OXYGEN, manager) returns an OxygenMeasuringDialogViewController whose
     * healthMonitorManager is manager.
     */
    public static MeasuringDialogViewController getDialog(OperativeType operative, HealthMonitorManager healthmonitorManager){
        MeasuringDialogViewController dialog;
        switch (operative){
            case TEMPERATURE:
                dialog = new TemperatureMeasuringDialogViewController();
                break;
            case PULSE:
                // PULSE shares the ECG dialog class with ELECTROCARDIOGRAM.
                dialog = new ECGMeasuringDialogViewController();
                break;
            case OXYGEN:
                dialog = new OxygenMeasuringDialogViewController();
                break;
            case PRESSURE:
                dialog = new PressureMeasuringDialogViewController();
                break;
            case ELECTROCARDIOGRAM:
                dialog = new ECGMeasuringDialogViewController();
                break;
            case GLUCOSE:
                dialog = GlucoseMeasuringDialogViewController.newInstance();
                break;
            case CHOLESTEROL:
                dialog = CholesterolMeasuringDialogViewController.newInstance();
                break;
            case URIC_ACID:
                dialog = UricAcidMeasuringDialogViewController.newInstance();
                break;
            default:
                // Types not listed above, if OperativeType has any, get the temperature dialog.
                dialog = new TemperatureMeasuringDialogViewController();
                break;
        }
        // This has to happen before the dialog resumes, because onResume uses the manager to start
        // the measurement and to read device info.
        dialog.setDependencies(healthmonitorManager);
        return dialog;
    }
}
