/*
 * Lists the measurement kinds, each with a path string, and converts path text into a constant
 * through findByPath. For a chosen constant, the Context-taking getters read a localized label
 * from the Android resources, and the icon getters return drawable resource ids. getMenuText
 * builds on getText and getSubText, and getDrawableBigIcon falls back to getDrawableIcon.
 */
package com.pelbetor.cordova.plugin.logic.objects;

import android.content.Context;

import com.pelbetor.cordova.plugin.R;

public enum OperativeType {

    TAKE_CARE("take_care"),
    PULSE("ecg"),
    TEMPERATURE("temperature"),
    STETHOSCOPE("stethoscope"),
    OXYGEN("pulse-oximetry"),
    /**
     * Shares the path "ecg" with PULSE, and findByPath tests PULSE first, so findByPath("ecg")
     * returns PULSE and never this constant.
     */
    ELECTROCARDIOGRAM("ecg"),
    PRESSURE("blood-pressure"),
    GLUCOSE("glucose"),
    CHOLESTEROL("cholesterol"),
    URIC_ACID("uric-acid"),
    WEIGHT("weight"),
    OTOSCOPE("otoscope");

    private String path;

    OperativeType(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Tests the paths one at a time with equalsIgnoreCase, so "Weight" returns WEIGHT. A null or
     * unmatched action, and also "take_care" itself, fall through to TAKE_CARE, which is never
     * tested directly. Where two constants share a path, the order of the tests decides which one
     * wins.
     */
    public static OperativeType findByPath(String action) {
        if (PULSE.getPath().equalsIgnoreCase(action)) {
            return PULSE;
        } else if (TEMPERATURE.getPath().equalsIgnoreCase(action)) {
            return TEMPERATURE;
        } else if (OXYGEN.getPath().equalsIgnoreCase(action)) {
            return OXYGEN;
        } else if (ELECTROCARDIOGRAM.getPath().equalsIgnoreCase(action)) {
            return ELECTROCARDIOGRAM;
        } else if (PRESSURE.getPath().equalsIgnoreCase(action)) {
            return PRESSURE;
        } else if (GLUCOSE.getPath().equalsIgnoreCase(action)) {
            return GLUCOSE;
        } else if (CHOLESTEROL.getPath().equalsIgnoreCase(action)) {
            return CHOLESTEROL;
        } else if (URIC_ACID.getPath().equalsIgnoreCase(action)) {
            return URIC_ACID;
        } else if (OTOSCOPE.getPath().equalsIgnoreCase(action)) {
            return OTOSCOPE;
        } else if (WEIGHT.getPath().equalsIgnoreCase(action)) {
            return WEIGHT;
        } else if (STETHOSCOPE.getPath().equalsIgnoreCase(action)) {
            return STETHOSCOPE;
        }
        return TAKE_CARE;
    }

    /**
     * Reads this constant's label from the resources of the given Context. All twelve constants
     * have a case, so the fallback text comes back only for a constant added later without one.
     */
    public String getText(Context context) {
        switch (this) {
            case TAKE_CARE:
                return context.getResources().getString(R.string.i_take_care_of_myself);
            case PULSE:
                return context.getResources().getString(R.string.pulse);
            case TEMPERATURE:
                return context.getResources().getString(R.string.temperature);
            case STETHOSCOPE:
                return context.getResources().getString(R.string.stethoscope);
            case OXYGEN:
                return context.getResources().getString(R.string.oxygen_saturation);
            case ELECTROCARDIOGRAM:
                return context.getResources().getString(R.string.electrocardiogram);
            case PRESSURE:
                return context.getResources().getString(R.string.pressure_body);
            case GLUCOSE:
                return context.getResources().getString(R.string.glucose);
            case CHOLESTEROL:
                return context.getResources().getString(R.string.cholesterol);
            case URIC_ACID:
                return context.getResources().getString(R.string.uric_acid);
            case WEIGHT:
                return context.getResources().getString(R.string.weight);
            case OTOSCOPE:
                return context.getResources().getString(R.string.otoscope);
        }
        return "NOT IMPLEMENTED";
    }

    public String getSubText(Context context) {
        switch (this) {
            case GLUCOSE:
            case CHOLESTEROL:
            case URIC_ACID:
        }
        return null;
    }

    /**
     * Joins getText and getSubText with a single space when getSubText is non-null. Otherwise it
     * returns getText alone.
     */
    public String getMenuText(Context context) {
        String subText = getSubText(context);
        return subText != null ? getText(context) + " " + subText : getText(context);
    }

    /**
     * Returns the small icon id. GLUCOSE, CHOLESTEROL and URIC_ACID reuse the pressure icon, and
     * OTOSCOPE reuses the stethoscope icon.
     */
    public int getDrawableIcon() {
        switch (this) {
            case TAKE_CARE:
                return R.drawable.take_care;
            case PULSE:
                return R.drawable.pulse;
            case TEMPERATURE:
                return R.drawable.temperature;
            case STETHOSCOPE:
                return R.drawable.ic_stethoscope;
            case OXYGEN:
                return R.drawable.oxygen;
            case ELECTROCARDIOGRAM:
                return R.drawable.electrocardiogram;
            case PRESSURE:
                return R.drawable.pressure;
            case GLUCOSE:
                return R.drawable.pressure;
            case CHOLESTEROL:
                return R.drawable.pressure;
            case URIC_ACID:
                return R.drawable.pressure;
            case WEIGHT:
                return R.drawable.weight;
            case OTOSCOPE:
                return R.drawable.ic_stethoscope;
            default:
                break;
        }
        // Reached only by a constant without a case, since the switch covers all twelve current
        // constants.
        return R.drawable.temperature;
    }

    /**
     * Six constants have their own large icon. The others fall back to getDrawableIcon, so for
     * example GLUCOSE gets the ordinary pressure icon.
     */
    public int getDrawableBigIcon() {
        switch (this) {
            case PULSE:
                return R.drawable.pulse_big;
            case TEMPERATURE:
                return R.drawable.temperature_big;
            case OXYGEN:
                return R.drawable.oxygen_big;
            case ELECTROCARDIOGRAM:
                return R.drawable.electrocardiogram_big;
            case PRESSURE:
                return R.drawable.pressure_big;
            case WEIGHT:
                return R.drawable.weight_big;
            default:
                break;
        }
        return getDrawableIcon();
    }
}
