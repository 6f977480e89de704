/*
 * Maps action path strings to action values, where each constant holds the path it matches.
 */
package com.pelbetor.cordova.plugin.logic.objects;

public enum OperativeActionType {

    INDEX("index"),
    START_MEASURE("start-measure"),
    TUTORIAL("tutorial"),
    HYSTORY("history");

    private String path;

    OperativeActionType(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * The comparison ignores case, so "TUTORIAL" finds TUTORIAL. A null, "index" or any unknown
     * text falls through to INDEX.
     */
    public static OperativeActionType findByPath(String action) {
        if (START_MEASURE.getPath().equalsIgnoreCase(action)) {
            return START_MEASURE;
        } else if (TUTORIAL.getPath().equalsIgnoreCase(action)) {
            return TUTORIAL;
        } else if (HYSTORY.getPath().equalsIgnoreCase(action)) {
            return HYSTORY;
        }
        return INDEX;
    }

}
