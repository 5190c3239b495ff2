/*
 * Parameter object for the notification-open event, carrying the message id, title and body plus
 * up to five topic id and title pairs in fixed numbered fields.
 */
package com.calravel.pra.metrics.google;

import android.util.Pair;

import com.calravel.commons.lang.MathUtils;

import java.util.List;

public final class NotificationOpenParams {
    @Param("message_notification_id")
    public final String id;

    @Param("message_title")
    public final String title;

    @Param("message_body")
    public final String body;

    @Param("message_topic_0")
    public String topic0;

    @Param("message_topic_title_0")
    public String topicTitle0;

    @Param("message_topic_1")
    public String topic1;

    @Param("message_topic_title_1")
    public String topicTitle1;

    @Param("message_topic_2")
    public String topic2;

    @Param("message_topic_title_2")
    public String topicTitle2;

    @Param("message_topic_3")
    public String topic3;

    @Param("message_topic_title_3")
    public String topicTitle3;

    @Param("message_topic_4")
    public String topic4;

    @Param("message_topic_title_4")
    public String topicTitle4;

    public NotificationOpenParams(String id, String title, String body, List<Pair<String, String>> topics) {
        super();

        this.id = id;
        this.title = title;
        this.body = body;

        setupTopics(topics);
    }

    /**
     * A null list leaves every topic field null, so no topic is logged. The count is clamped to
     * five and later entries are dropped. The switch falls through on purpose, filling from the
     * highest index down: for three topics, case 3 sets topic2, then cases 2 and 1 set topic1 and
     * topic0 and break. An empty list matches no case.
     */
    private void setupTopics(List<Pair<String, String>> topics) {
        if (topics == null) return;

        int N = MathUtils.clamp(topics.size(), 0, 5);
        switch (N) {
            case 5:
                topic4 = topics.get(4).first;
                topicTitle4 = topics.get(4).second;

            case 4:
                topic3 = topics.get(3).first;
                topicTitle3 = topics.get(3).second;

            case 3:
                topic2 = topics.get(2).first;
                topicTitle2 = topics.get(2).second;

            case 2:
                topic1 = topics.get(1).first;
                topicTitle1 = topics.get(1).second;

            case 1:
                topic0 = topics.get(0).first;
                topicTitle0 = topics.get(0).second;
                break;
        }
    }
}
