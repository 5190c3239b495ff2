package com.calravel.messaging;

import android.util.Log;

import androidx.annotation.Nullable;

import com.google.firebase.messaging.FirebaseMessaging;
import com.calravel.pma.StationService;
import com.calravel.pma.app.data.db.AppDatabase;
import com.calravel.pma.feature.messaging.data.TopicEntity;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;

/**
 * Push notifications by Firebase Cloud Messaging topics: the topics the user chose are kept in the app
 * database and subscribed to at Firebase. Without Firebase keys in the build the feature is off.
 */
public class CloudMessaging {

    private static final String TAG = "CloudMessaging";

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
        for (TopicEntity topic : database.getTopicDao().selectAll()) {
            applySubscription(topic.getName(), topic.isEnabled());
        }
    }

    public boolean isFeatureEnabled() {
        return firebaseMessaging != null;
    }

    /** Subscribes to ({@code subscribe}) or unsubscribes from {@code topic}, and keeps the choice. */
    public void subscribe(String topic, boolean subscribe) {
        database.getTopicDao().setEnabled(topic, subscribe);
        if (isFeatureEnabled()) {
            applySubscription(topic, subscribe);
        }
    }

    private void applySubscription(String topic, boolean subscribe) {
        (subscribe ? firebaseMessaging.subscribeToTopic(topic) : firebaseMessaging.unsubscribeFromTopic(topic))
                .addOnFailureListener(e -> Log.w(TAG, "Topic " + topic + (subscribe ? " subscribe" : " unsubscribe") + " failed", e));
    }
}
