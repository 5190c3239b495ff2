/*
 * Links topic listing to cloud messaging: visible topics come straight from the repository, and
 * subscription changes go to the messaging client keyed by topic name.
 */
package com.calravel.pma.feature.messaging.interactors;

import com.calravel.messaging.CloudMessaging;
import com.calravel.pma.common.logging.Logger;

import java.util.List;

import javax.inject.Inject;

public class TopicInteractor {
    private static final Logger LOGGER = Logger.get();

    private final TopicRepo topicRepo;
    private final CloudMessaging cloudMessaging;

    @Inject
    public TopicInteractor(CloudMessaging cloudMessaging, TopicRepo topicRepo) {
        this.topicRepo = topicRepo;
        this.cloudMessaging = cloudMessaging;
    }

    public List<Topic> getVisibleTopics() {
        return topicRepo.getAllVisibleTopics();
    }

    /**
     * The flag is passed through unchanged, and only the topic's name reaches the client.
     */
    public void subscribe(Topic topic, boolean subscribe) {
        cloudMessaging.subscribe(topic.getName(), subscribe);
    }
}
