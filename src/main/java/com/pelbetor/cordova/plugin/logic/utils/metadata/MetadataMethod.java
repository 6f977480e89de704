/*
 * Method annotation, kept at runtime so reflection can read it, with a required name and a
 * resource flag and type that default to false and Auto.
 */
package com.pelbetor.cordova.plugin.logic.utils.metadata;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MetadataMethod {
  String name();
  boolean fromResource() default false;
  ResourceType resourceType() default ResourceType.Auto;
}
