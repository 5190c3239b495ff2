/*
 * Supplies the topics that should be shown, already filtered for visibility.
 */
package com.calravel.pma.feature.messaging.interactors;

import java.util.List;

public interface TopicRepo {
    List<Topic> getAllVisibleTopics();
}
