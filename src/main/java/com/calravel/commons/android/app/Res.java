/*
 * Reads resources either by id through the application's resources via Ctx, or by name for a given
 * context, where a missing name gives an empty optional. A by-name read first resolves the name to
 * an id in the context's package, then fetches the value with that id. Each Res.get(context) call
 * builds a new lookup holding that context's resources and package name.
 */
package com.calravel.commons.android.app;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.BoolRes;
import androidx.annotation.ColorRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.annimon.stream.Optional;
import com.annimon.stream.OptionalInt;

/**
 * Resources of the application: by id (static), or by name for a given context ({@link #get(Context)}).
 */
public final class Res {

    private final Resources mResources;
    private final String mPackageName;

    private Res(Context context) {
        mResources = context.getResources();
        mPackageName = context.getPackageName();
    }

    public static Res get(Context context) {
        return new Res(context);
    }

    public static Resources get() {
        return Ctx.res();
    }

    public static String str(@StringRes int id) {
        return get().getString(id);
    }

    public static String str(@StringRes int id, Object... formatArgs) {
        return get().getString(id, formatArgs);
    }

    public static boolean bool(@BoolRes int id) {
        return get().getBoolean(id);
    }

    public static int intg(@IntegerRes int id) {
        return get().getInteger(id);
    }

    public static int color(@ColorRes int id) {
        return ContextCompat.getColor(Ctx.get(), id);
    }

    /** Id of the resource of the given name and type in the application package, if there is one. */
    public OptionalInt getIdentifier(String name, String defType) {
        int id = mResources.getIdentifier(name, defType, mPackageName);
        // Resources.getIdentifier returns 0 when no such resource exists, and that is mapped to
        // empty.
        return id == 0 ? OptionalInt.empty() : OptionalInt.of(id);
    }

    public Optional<String> getString(String name) {
        // Only resources of type string match, so a name used only by a bool resource gives empty
        // here.
        OptionalInt id = getIdentifier(name, "string");
        return id.isPresent() ? Optional.of(mResources.getString(id.getAsInt())) : Optional.empty();
    }

    public Optional<Boolean> getBoolean(String name) {
        OptionalInt id = getIdentifier(name, "bool");
        return id.isPresent() ? Optional.of(mResources.getBoolean(id.getAsInt())) : Optional.empty();
    }

    public OptionalInt getInt(String name) {
        OptionalInt id = getIdentifier(name, "integer");
        return id.isPresent() ? OptionalInt.of(mResources.getInteger(id.getAsInt())) : OptionalInt.empty();
    }
}
