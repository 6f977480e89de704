/*
 * Field annotation kept at runtime, like the method variant, except that name defaults to an empty
 * string and may be omitted. fromResource and resourceType default to false and Auto.
 */
package com.pelbetor.cordova.plugin.logic.utils.metadata;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MetadataProperty {
  String name() default "";
  boolean fromResource() default false;
  ResourceType resourceType() default ResourceType.Auto;
}
