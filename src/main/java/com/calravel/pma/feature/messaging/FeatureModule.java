/*
 * Tells Hilt, at application-wide singleton component level, to supply TopicRepoImpl wherever
 * TopicRepo is requested.
 */
package com.calravel.pma.feature.messaging;

import com.calravel.pma.feature.messaging.data.TopicRepoImpl;
import com.calravel.pma.feature.messaging.interactors.TopicRepo;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

@Module
@InstallIn(SingletonComponent.class)
interface FeatureModule {
    @Binds TopicRepo bindTopicRepo(TopicRepoImpl impl);
}
