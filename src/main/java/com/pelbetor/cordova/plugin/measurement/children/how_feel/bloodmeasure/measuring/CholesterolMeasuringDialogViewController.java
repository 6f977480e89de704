/*
 * Cholesterol form of the blood measuring dialog. It supplies the cholesterol title and strip
 * codes, turns results into a Cholesterol through Cholesterol.createFromDTO, and passes itself as
 * the CholesterolListener whenever measuring starts or is retried.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.measuring;

import android.os.Bundle;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasure;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Cholesterol;
import com.pelbetor.cordova.plugin.logic.health_monitor.HealthMonitorManager;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.BloodMeasureDTO;

import java.util.ArrayList;

public class CholesterolMeasuringDialogViewController extends BloodMeasuringDialogViewController<HealthMonitorManager.CholesterolListener> implements HealthMonitorManager.CholesterolListener
{
    /**
     * Gives the dialog an empty argument bundle; none of its settings come from arguments.
     */
    public static CholesterolMeasuringDialogViewController newInstance() {
        final CholesterolMeasuringDialogViewController dialog = new CholesterolMeasuringDialogViewController();
        final Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    protected String getTitle() {
        return getString(R.string.cholesterol);
    }


    @Override
    protected ArrayList<String> getTestPaperCodes() {
        // These codes follow the prompt entry in the spinner.
        return healthMonitorManager.getCholesterolTestPaperCodes();
    }

    @Override
    protected BloodMeasure getBloodMeasure(BloodMeasureDTO bloodMeasureDTO) {
        return Cholesterol.createFromDTO(bloodMeasureDTO);
    }

    @Override
    protected HealthMonitorManager.MeasureListener getMeasureListener() {
        // The dialog itself receives the manager's callbacks, since it implements
        // CholesterolListener.
        return this;
    }
}
