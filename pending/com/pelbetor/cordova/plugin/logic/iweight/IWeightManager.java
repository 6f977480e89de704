/*
 * Placeholder for src/main/java/.../logic/iweight/IWeightManager.java, which waits for the scale
 * SDK stand-in of the weight issue. It only lets ManagersProvider compile; delete this file when
 * the real IWeightManager enters the build.
 */
package com.pelbetor.cordova.plugin.logic.iweight;

import android.content.Context;

public class IWeightManager {
    public IWeightManager(Context context) {
    }
}
