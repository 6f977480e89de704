package com.pelbetor.cordova.plugin.logic.health_monitor.types;

/**
 * La clase BloodMeasureEventType permite
 * enumerar los tipos de eventos que se
 * pueden producir durante una lectura de glucemia, colesterol o ácido úrico
 */
public enum BloodMeasureEventType {
    /**
     * Events one reading can raise. Declaration order fixes each constant's ordinal.
     */
    EVENT_PAPER_IN, EVENT_PAPER_READ, EVENT_BLOOD_SAMPLE_DETECTING;
}
