/*
 * Wraps a parsed list so callers never get null: both the constructor and extract substitute an
 * empty list for a missing list or response.
 */
package com.calravel.rbm.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

public class ListResponse<T> {
    @NonNull
    public final List<T> list;

    public ListResponse(@Nullable List<T> list) {
        this.list = list == null ? Collections.<T>emptyList() : list;
    }

    public static <T> List<T> extract(@Nullable ListResponse<T> instance) {
        return instance == null ? Collections.<T>emptyList() : instance.list;
    }
}
