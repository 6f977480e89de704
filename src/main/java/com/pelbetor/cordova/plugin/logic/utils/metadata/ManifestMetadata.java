/*
 * Reads values from the application's manifest meta-data. The get method loads the Bundle once
 * through PackageManager. getValue then either returns an entry as stored or, when asked, treats
 * the entry as a resource id and loads that resource. With Auto, the kind of resource is picked
 * from the requested class.
 */
package com.pelbetor.cordova.plugin.logic.utils.metadata;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

/**
 * Reads the application's <meta-data> entries from the manifest. A value given as a resource
 * (android:resource="@drawable/logo") is resolved to the resource itself.
 */
public class ManifestMetadata {

    private final Context context;
    private final Bundle metaData;

    private ManifestMetadata(Context context, Bundle metaData) {
        this.context = context;
        // Without any meta-data the Bundle is null; an empty one makes every getValue return null
        // instead of failing.
        this.metaData = metaData != null ? metaData : new Bundle();
    }

    /**
     * A NameNotFoundException from the PackageManager lookup is passed on to the caller.
     */
    public static ManifestMetadata get(Context context) throws PackageManager.NameNotFoundException {
        Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        return new ManifestMetadata(context, metaData);
    }

    /**
     * @param fromResource the entry holds a resource id, resolved as resourceType (Auto: from type)
     * @return the value, or null when the manifest has no such entry
     */
    public <T> T getValue(String name, boolean fromResource, ResourceType resourceType, Class<T> type) {
        if (!metaData.containsKey(name)) return null;
        Object value = metaData.get(name);
        if (fromResource) {
            // Bundle.getInt gives 0 when the entry does not hold an int, so the resource lookup
            // then runs with id 0.
            value = getResource(metaData.getInt(name), resourceType, type);
        }
        // type.cast throws ClassCastException when the value is not of the requested class, e.g. a
        // String entry read with Integer.class.
        return type.cast(value);
    }

    private Object getResource(int id, ResourceType resourceType, Class<?> type) {
        Resources resources = context.getResources();
        // Auto only maps the classes that guessType checks; e.g. Integer.class is not among them,
        // so it falls to Id and the raw resource id comes back instead of the integer resource.
        if (resourceType == ResourceType.Auto) {
            resourceType = guessType(type);
        }
        switch (resourceType) {
            case Animation:
                return android.view.animation.AnimationUtils.loadAnimation(context, id);
            case Boolean:
                return resources.getBoolean(id);
            case Color:
                return resources.getColor(id, context.getTheme());
            case Dimension:
                return resources.getDimension(id);
            case DimensionPixelOffset:
                return resources.getDimensionPixelOffset(id);
            case DimensionPixelSize:
                return resources.getDimensionPixelSize(id);
            case Drawable:
                return resources.getDrawable(id, context.getTheme());
            case IntArray:
                return resources.getIntArray(id);
            case String:
                return resources.getString(id);
            case Integer:
                return resources.getInteger(id);
            default:
                // Id, and any kind not listed above, returns the id itself as an Integer.
                return id;
        }
    }

    private static ResourceType guessType(Class<?> type) {
        if (android.graphics.drawable.Drawable.class.isAssignableFrom(type)) return ResourceType.Drawable;
        if (type == String.class) return ResourceType.String;
        if (type == Boolean.class) return ResourceType.Boolean;
        // Float maps to getDimension, which gives the dimension already converted to pixels as a
        // float.
        if (type == Float.class) return ResourceType.Dimension;
        if (type == int[].class) return ResourceType.IntArray;
        if (android.view.animation.Animation.class.isAssignableFrom(type)) return ResourceType.Animation;
        return ResourceType.Id;
    }
}
