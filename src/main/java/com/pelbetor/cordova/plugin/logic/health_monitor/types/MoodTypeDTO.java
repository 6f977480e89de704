package com.pelbetor.cordova.plugin.logic.health_monitor.types;

/**
 * La clase MoodTypeDTO permite enumerar los
 * tipos de estado de ánimo.
 */
public enum MoodTypeDTO {
    /**
     * Ordinals follow declaration order, so inserting a constant shifts every one after it.
     */
    NONE,
    CALM,
    RELAXED,
    BALANCED,
    MOTIVATED,
    AGITATED_ANXIETY_EXCITED
}
