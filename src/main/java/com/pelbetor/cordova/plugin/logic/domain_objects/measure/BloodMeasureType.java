/*
 * Enumerates the three kinds of blood reading.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

public enum BloodMeasureType {
	GLUCOSE, CHOLESTEROL, URIC_ACID
}
