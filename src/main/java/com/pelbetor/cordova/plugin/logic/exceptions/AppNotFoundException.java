/*
 * Checked exception with neither message nor cause; its type alone carries meaning.
 */
package com.pelbetor.cordova.plugin.logic.exceptions;

public class AppNotFoundException extends Exception {

    public AppNotFoundException() {
    }
}
