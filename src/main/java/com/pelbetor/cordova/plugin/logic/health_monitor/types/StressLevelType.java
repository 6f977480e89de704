package com.pelbetor.cordova.plugin.logic.health_monitor.types;

/**
 * La clase StressLevelType permite enumerar los niveles de
 * estrés.
 */
public enum StressLevelType {
    /**
     * INVALID is declared first, so it takes ordinal 0, ahead of the real levels.
     */
    INVALID,
    NO,
    LOW,
    MEDIUM,
    HIGH,
    VERY_HIGH
}
