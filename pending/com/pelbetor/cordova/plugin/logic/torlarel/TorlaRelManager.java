/*
 * Placeholder for src/main/java/.../logic/torlarel/TorlaRelManager.java, which waits for the
 * Torlarel SDK issues. It only lets ManagersProvider compile; delete this file when the real
 * TorlaRelManager enters the build.
 */
package com.pelbetor.cordova.plugin.logic.torlarel;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.torlarel.TorlaRel2Services;

public class TorlaRelManager {
    public TorlaRelManager(Context context, TorlaRel2Services torlaRel2Services, String urlBase, String userId) {
    }
}
