/*
 * Pairs each video call state with a path string, which toString also returns.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.types;

public enum VideoCallStateType {
    REQUESTED("/video-call-status/requested"),
    CALLING("/video-call-status/calling"),
    ACCEPTED("/video-call-status/accepted"),
    FINISHED("/video-call-status/finished");

    private String path;

    VideoCallStateType(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Matching ignores case. Any path that matches none of the first three, null included, yields
     * FINISHED.
     */
    public static VideoCallStateType findByPath(String path) {
        if (REQUESTED.getPath().equalsIgnoreCase(path)) {
            return REQUESTED;
        } else if (CALLING.getPath().equalsIgnoreCase(path)) {
            return CALLING;
        } else if (ACCEPTED.getPath().equalsIgnoreCase(path)) {
            return ACCEPTED;
        } else {
            return FINISHED;
        }
    }

    /**
     * String concatenation therefore produces the path, not the constant name.
     */
    @Override
    public String toString() {
        return getPath();
    }
}
