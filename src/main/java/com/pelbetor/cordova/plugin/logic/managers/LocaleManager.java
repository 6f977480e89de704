package com.pelbetor.cordova.plugin.logic.managers;

import android.content.Context;

import java.util.Locale;

/**
 * The locale the app's texts and dates are shown in: the one of the context's configuration.
 */
public class LocaleManager {
    private final Context context;

    public LocaleManager(Context context) {
        this.context = context;
    }

    public Locale getLocale() {
        return context.getResources().getConfiguration().getLocales().get(0);
    }
}
