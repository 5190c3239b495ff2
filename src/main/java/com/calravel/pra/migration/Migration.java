package com.calravel.pra.migration;

/**
 * Migration of what an older version of the app stored.
 */
public interface Migration {

    /**
     * A marker type that declares no methods.
     */
    interface Model {
    }
}
