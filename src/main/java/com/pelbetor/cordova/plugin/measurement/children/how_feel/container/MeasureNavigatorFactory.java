/*
 * Maps an operative to the MeasureNavigator that drives its screens and gives each navigator the
 * container it navigates within. HowFeelContainerViewController calls it from instanceNavigator.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.container;

import com.pelbetor.cordova.plugin.logic.base.BaseContainerViewController;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasureType;
import com.pelbetor.cordova.plugin.logic.objects.OperativeType;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.BloodMeasureNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.OtoscopeNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen.OxygenNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.PressureNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.PulseNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.StethoscopeNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.TemperatureNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.WeightNavigator;

public class MeasureNavigatorFactory {


    /**
     * Returns a new navigator on every call, and none is cached.
     */
    public static MeasureNavigator getNavigator(BaseContainerViewController context, OperativeType operative, boolean newStethoscope){

        // A null operative throws NullPointerException here, before any case is tried.
        switch (operative) {

            case TEMPERATURE:
                return new TemperatureNavigator(context);

            // The ECG screens serve both, as the measuring and tutorial dialog factories do.
            case ELECTROCARDIOGRAM:
            case PULSE:
                return new PulseNavigator(context);


            case OXYGEN:
                return new OxygenNavigator(context);

            case PRESSURE:
                return new PressureNavigator(context);

            // Glucose, cholesterol and uric acid share BloodMeasureNavigator and differ only by
            // the BloodMeasureType passed in.
            case GLUCOSE:
                return new BloodMeasureNavigator(context, BloodMeasureType.GLUCOSE);

            case CHOLESTEROL:
                return new BloodMeasureNavigator(context, BloodMeasureType.CHOLESTEROL);

            case URIC_ACID:
                return new BloodMeasureNavigator(context, BloodMeasureType.URIC_ACID);

            case WEIGHT:
                return new WeightNavigator(context);

            case STETHOSCOPE:
                // newStethoscope is read only in this case, and every other navigator is built
                // without it.
                return new StethoscopeNavigator(context, newStethoscope);

            case OTOSCOPE:
                return new OtoscopeNavigator(context);

            // Any operative value not listed above gets the temperature navigator instead of an
            // error.
            default:
                return new TemperatureNavigator(context);
        }
    }
}
