/*
 * Creates PlayerControlViewModel for Dagger from providers of the selected-channel repository and
 * the configuration repository. get resolves both providers and builds a new view model on every
 * call. create wraps the providers in a factory, and newInstance calls the constructor with
 * resolved repositories.
 */
package com.calravel.pma.feature.player.presenter;

import com.calravel.pma.feature.main.domain.ConfigurationRepo;
import com.calravel.pma.feature.main.domain.SelectedChannelIdRepo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlayerControlViewModel_Factory implements Factory<PlayerControlViewModel> {
  private final Provider<SelectedChannelIdRepo> selectedChannelIdRepoProvider;

  private final Provider<ConfigurationRepo> configurationRepoProvider;

  public PlayerControlViewModel_Factory(
      Provider<SelectedChannelIdRepo> selectedChannelIdRepoProvider,
      Provider<ConfigurationRepo> configurationRepoProvider) {
    this.selectedChannelIdRepoProvider = selectedChannelIdRepoProvider;
    this.configurationRepoProvider = configurationRepoProvider;
  }

  @Override
  public PlayerControlViewModel get() {
    // Each new instance subscribes to channel updates in its constructor, so every call to get
    // opens another subscription until that instance is cleared.
    return newInstance(selectedChannelIdRepoProvider.get(), configurationRepoProvider.get());
  }

  public static PlayerControlViewModel_Factory create(
      Provider<SelectedChannelIdRepo> selectedChannelIdRepoProvider,
      Provider<ConfigurationRepo> configurationRepoProvider) {
    return new PlayerControlViewModel_Factory(selectedChannelIdRepoProvider, configurationRepoProvider);
  }

  public static PlayerControlViewModel newInstance(SelectedChannelIdRepo selectedChannelIdRepo,
      ConfigurationRepo configurationRepo) {
    return new PlayerControlViewModel(selectedChannelIdRepo, configurationRepo);
  }
}
