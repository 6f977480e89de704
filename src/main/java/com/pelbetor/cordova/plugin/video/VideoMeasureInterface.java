/*
 * Lets an implementer hand out its VideoMeasurementInterface delegate to code that needs one.
 */
package com.pelbetor.cordova.plugin.video;

public interface VideoMeasureInterface {
    VideoMeasurementInterface getMeasurementDelegate();
}
