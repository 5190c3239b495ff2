package com.calravel.messaging;

import android.util.Log;

import androidx.annotation.Nullable;

import com.google.firebase.messaging.FirebaseMessaging;
import com.calravel.pma.StationService;
import com.calravel.pma.app.data.db.AppDatabase;
import com.calravel.pma.feature.messaging.data.TopicEntity;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;
import com.calravel.rbm.data.Station;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Push notifications by Firebase Cloud Messaging topics: the topics the user chose are kept in the app
 * database and subscribed to at Firebase. Without Firebase keys in the build the feature is off.
 * The topics come from the station group as it loads: one a station, which the user may choose, and, while
 * PBS Passport is on, the members' topic, which the membership decides and the topic list does not show.
 */
public class CloudMessaging {

    private static final String TAG = "CloudMessaging";
    static final String PASSPORT_TOPIC = "pbs_passport_members";

    @Nullable
    private final FirebaseMessaging firebaseMessaging;
    private final AppDatabase database;
    private final StationService stationService;
    private final PbsPassportManager pbsPassportManager;

    public CloudMessaging(@Nullable FirebaseMessaging firebaseMessaging, AppDatabase database,
                          StationService stationService, PbsPassportManager pbsPassportManager) {
        this.firebaseMessaging = firebaseMessaging;
        this.database = database;
        this.stationService = stationService;
        this.pbsPassportManager = pbsPassportManager;
    }

    /** Applies the stored topic choices to Firebase (they are lost when Firebase renews the app's token). */
    public void init() {
        if (!isFeatureEnabled()) {
            Log.i(TAG, "Cloud messaging is off: no Firebase keys");
            return;
        }
        // Stored choices go to Firebase first, before the station group brings its topics.
        for (TopicEntity topic : database.getTopicDao().selectAll()) {
            applySubscription(topic.getName(), topic.isEnabled());
        }
        stationService.stationGroupUpdates.subscribe(group -> updateTopics(group.getStations()),
                e -> Log.w(TAG, "No topics from the station group", e));
    }

    /** Keeps the topics of these stations (and the members' topic), with the choices made, and applies them. */
    void updateTopics(List<Station> stations) {
        // Stored choices by topic name, so a reload keeps what the user picked.
        final Map<String, Boolean> chosen = new HashMap<>();
        for (TopicEntity topic : database.getTopicDao().selectAll()) {
            chosen.put(topic.getName(), topic.isEnabled());
        }
        final List<TopicEntity> topics = new ArrayList<>();
        for (Station station : stations) {
            final String name = "station_" + station.getId();
            // A station topic never stored starts off: a missing choice counts as false.
            topics.add(topic(name, station.getName(), station.getTagline(), false, Boolean.TRUE.equals(chosen.get(name))));
        }
        if (pbsPassportManager.isPassportEnabled()) {
            // The members' topic follows the membership, not a stored choice, and is hidden from
            // the list.
            topics.add(topic(PASSPORT_TOPIC, "PBS Passport", null, true, pbsPassportManager.isUserAuthorized()));
        }
        database.getTopicDao().insertAll(topics);
        for (TopicEntity topic : topics) {
            // applySubscription needs firebaseMessaging, so it runs only with the feature on;
            // topics are stored either way.
            if (isFeatureEnabled()) {
                applySubscription(topic.getName(), topic.isEnabled());
            }
        }
    }

    private static TopicEntity topic(String name, String displayName, String description, boolean hidden, boolean enabled) {
        final TopicEntity topic = new TopicEntity();
        topic.name = name;
        topic.displayName = displayName;
        topic.description = description;
        topic.hidden = hidden;
        topic.enabled = enabled;
        return topic;
    }

    public boolean isFeatureEnabled() {
        return firebaseMessaging != null;
    }

    /** Subscribes to ({@code subscribe}) or unsubscribes from {@code topic}, and keeps the choice. */
    public void subscribe(String topic, boolean subscribe) {
        // The choice is stored even with the feature off, so init applies it once Firebase is
        // there.
        database.getTopicDao().setEnabled(topic, subscribe);
        if (isFeatureEnabled()) {
            applySubscription(topic, subscribe);
        }
    }

    /**
     * Callers check isFeatureEnabled first: firebaseMessaging must not be null here. A failure is
     * only logged, and the stored choice stays.
     */
    private void applySubscription(String topic, boolean subscribe) {
        (subscribe ? firebaseMessaging.subscribeToTopic(topic) : firebaseMessaging.unsubscribeFromTopic(topic))
                .addOnFailureListener(e -> Log.w(TAG, "Topic " + topic + (subscribe ? " subscribe" : " unsubscribe") + " failed", e));
    }
}
