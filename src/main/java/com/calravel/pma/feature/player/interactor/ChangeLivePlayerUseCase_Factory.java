/*
 * Creates ChangeLivePlayerUseCase for Dagger from a provider of the gateway. get asks the provider
 * on every call and builds a new use case each time. create wraps a provider in a factory, and
 * newInstance calls the constructor with an already resolved gateway.
 */
package com.calravel.pma.feature.player.interactor;

import com.calravel.pma.feature.player.gateway.LivePlayerFactoryTypeGateway;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChangeLivePlayerUseCase_Factory implements Factory<ChangeLivePlayerUseCase> {
  private final Provider<LivePlayerFactoryTypeGateway> livePlayerFactoryTypeGatewayProvider;

  public ChangeLivePlayerUseCase_Factory(
      Provider<LivePlayerFactoryTypeGateway> livePlayerFactoryTypeGatewayProvider) {
    this.livePlayerFactoryTypeGatewayProvider = livePlayerFactoryTypeGatewayProvider;
  }

  @Override
  public ChangeLivePlayerUseCase get() {
    // Any scoping comes from the provider, since this factory caches nothing.
    return newInstance(livePlayerFactoryTypeGatewayProvider.get());
  }

  public static ChangeLivePlayerUseCase_Factory create(
      Provider<LivePlayerFactoryTypeGateway> livePlayerFactoryTypeGatewayProvider) {
    return new ChangeLivePlayerUseCase_Factory(livePlayerFactoryTypeGatewayProvider);
  }

  public static ChangeLivePlayerUseCase newInstance(
      LivePlayerFactoryTypeGateway livePlayerFactoryTypeGateway) {
    return new ChangeLivePlayerUseCase(livePlayerFactoryTypeGateway);
  }
}
