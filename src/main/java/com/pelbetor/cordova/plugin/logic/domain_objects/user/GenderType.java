/*
 * Values that User.getGender maps from the DTO's numeric code.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.user;

public enum GenderType {
    MALE, FEMALE, UNKNOWN
}
