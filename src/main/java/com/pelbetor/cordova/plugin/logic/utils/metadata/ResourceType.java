/*
 * Resource kinds the metadata annotations can declare; Auto is their default.
 */
package com.pelbetor.cordova.plugin.logic.utils.metadata;

public enum ResourceType {
  Auto,
  Animation,
  Boolean,
  Color,
  Dimension,
  DimensionPixelOffset,
  DimensionPixelSize,
  Drawable,
  Id,
  Integer,
  IntArray,
  String
}
