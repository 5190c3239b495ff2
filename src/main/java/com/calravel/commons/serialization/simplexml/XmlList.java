/*
 * Null-tolerant list access: from and getData turn a null container or a null list into an empty
 * immutable list.
 */
package com.calravel.commons.serialization.simplexml;

import java.util.Collections;
import java.util.List;

public interface XmlList<T> {

    static <T> List<T> from(XmlList<T> container) {
        return container == null ? Collections.emptyList() : container.getData();
    }

    List<T> list();

    default List<T> getData() {
        final List<T> list = list();
        return list != null ? list : Collections.emptyList();
    }

}
