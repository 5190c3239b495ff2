/*
 * Exposes a possibly null element list, and getData substitutes an immutable empty list whenever
 * list() returns null.
 */
package com.solvevia.common.serialization.xml;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

public interface XmlList<T> {

    @Nullable
    List<T> list();

    default List<T> getData() {
        return list() == null ? Collections.emptyList() : list();
    }
}
