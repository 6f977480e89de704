package com.pelbetor.cordova.plugin.logic.torlarel;

/**
 * Interface to notify a change of volume level
 *
 */

public interface StethoscopeVolumeListener {

    /**
     * Receives the volume level after each change.
     */
    void onVolumeLevelChanged(int currentVolumeLevel);
}
