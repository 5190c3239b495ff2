/*
 * Reads the topics not marked hidden from the app database's topic DAO and returns them to callers
 * of TopicRepo.
 */
package com.calravel.pma.feature.messaging.data;

import com.calravel.pma.app.data.db.AppDatabase;
import com.calravel.pma.feature.messaging.interactors.Topic;
import com.calravel.pma.feature.messaging.interactors.TopicRepo;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class TopicRepoImpl implements TopicRepo {
    private final AppDatabase db;

    @Inject
    public TopicRepoImpl(AppDatabase db) {
        this.db = db;
    }

    @Override
    public List<Topic> getAllVisibleTopics() {
        // Copied into a new ArrayList, so callers receive their own list.
        return new ArrayList<>(db.getTopicDao().selectNotHidden());
    }
}
