/*
 * Placeholder for the project's own StethoscopeManager until the stethoscope issue writes it
 * (delete this file then). It only lets ManagersProvider compile.
 */
package com.pelbetor.cordova.plugin.logic.stethoscope;

import android.content.Context;

public class StethoscopeManager {
    public StethoscopeManager(Context context) {
    }
}
