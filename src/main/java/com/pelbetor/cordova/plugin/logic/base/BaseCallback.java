/*
 * Empty marker interface that bounds the view controllers' callback type.
 */
package com.pelbetor.cordova.plugin.logic.base;

public interface BaseCallback {
}
