package com.pelbetor.cordova.plugin.logic.utils;

import android.content.Context;

/**
 * Texts of the app's resources for classes that hold no Context of their own.
 */
public class StringManager {
    private final Context context;

    public StringManager(Context context) {
        this.context = context;
    }

    public String getString(int resId) {
        return context.getString(resId);
    }
}
