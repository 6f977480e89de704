/*
 * Uric acid form of the blood measuring dialog. It supplies the uric acid title and strip codes,
 * turns results into a UricAcid through UricAcid.createFromDTO, and passes itself as the
 * UricAcidListener. It also changes the placeholder shown before a value arrives.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.measuring;

import android.os.Bundle;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasure;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.UricAcid;
import com.pelbetor.cordova.plugin.logic.health_monitor.HealthMonitorManager;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.BloodMeasureDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.BloodMeasureScaleType;

import java.util.ArrayList;

public class UricAcidMeasuringDialogViewController extends BloodMeasuringDialogViewController<HealthMonitorManager.UricAcidListener> implements HealthMonitorManager.UricAcidListener
{
    /**
     * Gives the dialog an empty argument bundle; none of its settings come from arguments.
     */
    public static UricAcidMeasuringDialogViewController newInstance() {
        final UricAcidMeasuringDialogViewController dialog = new UricAcidMeasuringDialogViewController();
        final Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.uric_acid);
    }

    @Override
    protected ArrayList<String> getTestPaperCodes() {
        // These codes follow the prompt entry in the spinner.
        return healthMonitorManager.getUricAcidTestPaperCodes();
    }

    @Override
    protected BloodMeasure getBloodMeasure(BloodMeasureDTO bloodMeasureDTO) {
        return UricAcid.createFromDTO(bloodMeasureDTO);
    }

    @Override
    protected String getEmptyMeasureSimbol()
    {
        if (BloodMeasureScaleType.MG.equals(healthMonitorManager.getBloodMeasureScaleType())) {
            return getString(R.string.blood_measure_empty_mg);
        }
        else {
            return getString(R.string.uric_acid_measure_empty);
        }
    }

    @Override
    protected HealthMonitorManager.MeasureListener getMeasureListener() {
        // The dialog itself receives the manager's callbacks, since it implements
        // UricAcidListener.
        return this;
    }
}
