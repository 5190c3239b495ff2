/*
 * Builds a TopicInteractor for Dagger from two providers. The static create wraps the providers in
 * a factory, while newInstance calls the constructor directly with ready values. The argument
 * order, messaging client first and repository second, must match the constructor.
 */
package com.calravel.pma.feature.messaging.interactors;

import com.calravel.messaging.CloudMessaging;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TopicInteractor_Factory implements Factory<TopicInteractor> {
  private final Provider<CloudMessaging> cloudMessagingProvider;

  private final Provider<TopicRepo> topicRepoProvider;

  public TopicInteractor_Factory(Provider<CloudMessaging> cloudMessagingProvider,
      Provider<TopicRepo> topicRepoProvider) {
    this.cloudMessagingProvider = cloudMessagingProvider;
    this.topicRepoProvider = topicRepoProvider;
  }

  /**
   * Asks each provider for a value on every call, so the providers' scoping decides whether
   * instances are shared.
   */
  @Override
  public TopicInteractor get() {
    return newInstance(cloudMessagingProvider.get(), topicRepoProvider.get());
  }

  public static TopicInteractor_Factory create(
      Provider<CloudMessaging> cloudMessagingProvider, Provider<TopicRepo> topicRepoProvider) {
    return new TopicInteractor_Factory(cloudMessagingProvider, topicRepoProvider);
  }

  public static TopicInteractor newInstance(CloudMessaging cloudMessaging, TopicRepo topicRepo) {
    return new TopicInteractor(cloudMessaging, topicRepo);
  }
}
