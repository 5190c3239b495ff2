package com.calravel.pma.common.resource;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * Reads resources that may be overridden by a resource of the same type under another name
 * ({@link #overrideResName(String)}): e.g. {@code color/x_for_station_5} for {@code color/x}.
 */
public abstract class ResourceReaderOverrideName {

    private static final String TYPE_COLOR = "color";
    private static final String TYPE_ARRAY = "array";

    private final Context context;

    public ResourceReaderOverrideName(Context ctx) {
        this.context = ctx;
    }

    /** Name of the resource that overrides the resource of the given name. */
    protected abstract String overrideResName(String resName);

    /**
     * The value of the resource that overrides the given one (an Integer for a color, a String[] for an array),
     * or null when there is none.
     */
    @Nullable
    protected Object overrideResource(int resId) {
        Resources res = context.getResources();
        // The override is looked up with the same type and package as the original resource.
        String type = res.getResourceTypeName(resId);
        String name = overrideResName(res.getResourceEntryName(resId));
        // getIdentifier returns 0 when no resource has that name, which means there is no
        // override.
        int overrideId = res.getIdentifier(name, type, res.getResourcePackageName(resId));
        if (overrideId == 0) {
            return null;
        }
        // Only colors and arrays can be overridden. Any other type gives null, so callers fall
        // back to the original resource.
        switch (type) {
            case TYPE_COLOR:
                return ContextCompat.getColor(context, overrideId);
            case TYPE_ARRAY:
                return res.getStringArray(overrideId);
            default:
                return null;
        }
    }

    public int getColor(@ColorRes int resId) {
        Object value = overrideResource(resId);
        // Uses the original color unless an override color exists.
        return value instanceof Integer ? (Integer) value : ContextCompat.getColor(context, resId);
    }

    public String[] getStringArray(@ArrayRes int resId) {
        Object value = overrideResource(resId);
        // Uses the original array unless an override array exists.
        return value instanceof String[] ? (String[]) value : context.getResources().getStringArray(resId);
    }
}
