/*
 * Lets each reading report whether its value counts as valid.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

public interface Measure {
    boolean isRightValue();
}
