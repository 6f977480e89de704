/*
 * Selects which metric Weight.getValue returns from a reading.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

public enum WeightType {
    WEIGHT, BMI, BFR, ROM, VWC, BM, BMR, UVI, SFR, PP, BODY_AGE
}
