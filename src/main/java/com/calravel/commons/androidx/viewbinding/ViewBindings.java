package com.calravel.commons.androidx.viewbinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Inflating generated view bindings.
 */
public final class ViewBindings {

    private ViewBindings() {
    }

    /** Inflates the layout into {@code parent} (a {@code <merge>} layout's binding {@code inflate(inflater, parent)}). */
    public static <B extends ViewBinding> B attach(ViewGroup parent, BiFunction<LayoutInflater, ViewGroup, B> inflate) {
        // The binding decides how to attach. A <merge> layout has no root of its own and can only
        // be inflated into a parent.
        return inflate.apply(LayoutInflater.from(parent.getContext()), parent);
    }

    /** Inflates the layout without a parent. */
    public static <B extends ViewBinding> B inflate(Context context, Function<LayoutInflater, B> inflate) {
        // With no parent, the root's layout_* attributes from XML are dropped.
        return inflate.apply(LayoutInflater.from(context));
    }
}
