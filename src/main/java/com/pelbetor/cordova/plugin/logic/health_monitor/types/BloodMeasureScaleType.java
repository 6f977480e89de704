package com.pelbetor.cordova.plugin.logic.health_monitor.types;

/**
 * La clase BloodMeasureScaleType permite
 * enumerar los tipos de escalas que se
 * pueden medir para una glucemia, colesterol o ácido úrico
 */
public enum BloodMeasureScaleType {
    MOL("mol"), MG("mg");

    private final String type;

    BloodMeasureScaleType(String type) {
        this.type = type;
    }

    /**
     * Returns MG only for "mg" in any case. Anything else, including null or an empty string, maps
     * to MOL.
     */
    public static BloodMeasureScaleType findByType(String type) {
        if (BloodMeasureScaleType.MG.getType().equalsIgnoreCase(type)) {
            return BloodMeasureScaleType.MG;
        }
        return BloodMeasureScaleType.MOL;
    }

    public String getType() {
        return type;
    }

    /**
     * Prints the lowercase code ("mol" or "mg") rather than the constant name.
     */
    @Override
    public String toString() {
        return getType();
    }
}
