package com.calravel.pma.feature.messaging;

import com.calravel.pma.feature.messaging.data.TopicRepoImpl;
import com.calravel.pma.feature.messaging.interactors.TopicRepo;

import dagger.Binds;
import dagger.Module;

@Module
interface FeatureModule {
    @Binds TopicRepo bindTopicRepo(TopicRepoImpl impl);
}
