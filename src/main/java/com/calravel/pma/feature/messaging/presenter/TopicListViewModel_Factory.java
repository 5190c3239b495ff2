/*
 * Builds TopicListViewModel for Dagger: create wraps an interactor provider, and get pulls an
 * interactor on each call and passes it to newInstance, which invokes the constructor.
 */
package com.calravel.pma.feature.messaging.presenter;

import com.calravel.pma.feature.messaging.interactors.TopicInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TopicListViewModel_Factory implements Factory<TopicListViewModel> {
  private final Provider<TopicInteractor> interactorProvider;

  public TopicListViewModel_Factory(Provider<TopicInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  @Override
  public TopicListViewModel get() {
    return newInstance(interactorProvider.get());
  }

  public static TopicListViewModel_Factory create(
      Provider<TopicInteractor> interactorProvider) {
    return new TopicListViewModel_Factory(interactorProvider);
  }

  /**
   * Building the view model also fetches the visible topics at once, because the constructor loads
   * them.
   */
  public static TopicListViewModel newInstance(TopicInteractor interactor) {
    return new TopicListViewModel(interactor);
  }
}
