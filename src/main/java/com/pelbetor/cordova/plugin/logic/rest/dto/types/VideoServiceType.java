/*
 * Names the supported video services and maps a text value to one of them.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.types;

public enum  VideoServiceType {
    OPENTOK("opentok"),
    TWILIO("twilio");

    private final String type;

    /**
     * Matching ignores case, so "Twilio" gives TWILIO; null or any unknown text falls back to
     * OPENTOK.
     */
    public static VideoServiceType findByType(String type) {
        if (OPENTOK.getType().equalsIgnoreCase(type)) {
            return OPENTOK;
        } else if (TWILIO.getType().equalsIgnoreCase(type)) {
            return TWILIO;
        }
        return OPENTOK;
    }

    VideoServiceType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    @Override
    public String toString() {
        return this.getType();
    }
}
