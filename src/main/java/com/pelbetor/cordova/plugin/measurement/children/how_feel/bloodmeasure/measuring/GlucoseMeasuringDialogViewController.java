/*
 * Glucose form of the blood measuring dialog. It supplies the glucose title and strip codes, turns
 * results into a Glucose through Glucose.createFromDTO, and passes itself as the GlucoseListener
 * whenever measuring starts or is retried.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.measuring;

import android.os.Bundle;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasure;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Glucose;
import com.pelbetor.cordova.plugin.logic.health_monitor.HealthMonitorManager;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.BloodMeasureDTO;

import java.util.ArrayList;

public class GlucoseMeasuringDialogViewController extends BloodMeasuringDialogViewController<HealthMonitorManager.GlucoseListener> implements HealthMonitorManager.GlucoseListener
{
    /**
     * Gives the dialog an empty argument bundle; none of its settings come from arguments.
     */
    public static GlucoseMeasuringDialogViewController newInstance() {
        final GlucoseMeasuringDialogViewController dialog = new GlucoseMeasuringDialogViewController();
        final Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    protected String getTitle() {
        return getString(R.string.glucose);
    }


    @Override
    protected ArrayList<String> getTestPaperCodes() {
        // These codes follow the prompt entry in the spinner.
        return healthMonitorManager.getGlucoseTestPaperCodes();
    }

    @Override
    protected BloodMeasure getBloodMeasure(BloodMeasureDTO bloodMeasureDTO) {
        return Glucose.createFromDTO(bloodMeasureDTO);
    }

    @Override
    protected HealthMonitorManager.MeasureListener getMeasureListener() {
        // The dialog itself receives the manager's callbacks, since it implements GlucoseListener.
        return this;
    }
}
