/*
 * A row of the topics table, keyed by name, that also serves as the Topic the messaging code
 * reads; each getter returns its public field unchanged.
 */
package com.calravel.pma.feature.messaging.data;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.calravel.pma.feature.messaging.interactors.Topic;

/** A Firebase Cloud Messaging topic the user may subscribe to, as kept in the app database. */
@Entity(tableName = "topics")
public class TopicEntity implements Topic {
    /**
     * The non-null primary key, initialised so it is never null; TopicDao.insertAll replaces any
     * existing row with the same name.
     */
    @PrimaryKey
    @NonNull
    public String name = "";
    public boolean enabled;
    public String displayName;
    public String description;
    /**
     * Topics with this flag set are left out by TopicDao.selectNotHidden but still returned by
     * selectAll.
     */
    public boolean hidden;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }
}
