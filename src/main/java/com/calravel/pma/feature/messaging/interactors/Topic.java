/*
 * Read-only view of a messaging topic's name, state, display text and visibility.
 */
package com.calravel.pma.feature.messaging.interactors;

public interface Topic {
    String getName();
    boolean isEnabled();
    String getDisplayName();
    String getDescription();
    boolean isHidden();
}
