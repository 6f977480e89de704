/*
 * Keeps one wrist-or-not pressure band choice in a private SharedPreferences file named after this
 * class, reached through the application context rather than the passed Context itself.
 */
package com.pelbetor.cordova.plugin.logic.managers;

import android.content.Context;
import android.content.SharedPreferences;

public class SPManager {

    private static final String SP_TAG = SPManager.class.getName();
    private Context context;

    public SPManager(Context activity) {
        context = activity;
    }
    //region HEALT MONITOR

    public void setPressureTypeBand(boolean isWrist) {
        // apply writes to disk in the background but updates memory at once, so a read right after
        // sees the new value.
        context.getApplicationContext().getSharedPreferences(SP_TAG, Context.MODE_PRIVATE).edit().putBoolean("pressureType_wrist", isWrist).apply();
        isPressureTypeBandWrist();
    }

    public Boolean isPressureTypeBandWrist() {
        SharedPreferences sharedPreferences =  context.getApplicationContext().getSharedPreferences(SP_TAG, Context.MODE_PRIVATE);

        // Checking contains first makes the result three-state: null means never set or removed,
        // not false.
        if (sharedPreferences.contains("pressureType_wrist")) {
            return sharedPreferences.getBoolean("pressureType_wrist", false);
        } else {
            return null;
        }
    }

    public void removePressureTypeBandWrist() {
        context.getApplicationContext().getSharedPreferences(SP_TAG, Context.MODE_PRIVATE).edit().remove("pressureType_wrist").apply();
    }

    //endregion

}
