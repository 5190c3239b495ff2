/*
 * Dagger factory for the in-memory SelectedChannelIdRepo; the module method takes no arguments, so
 * the factory holds no state and create returns one shared instance.
 */
package com.calravel.pma.feature.main.asm;

import com.calravel.pma.feature.main.domain.SelectedChannelIdRepo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MainModule_ProvideSelectedChannelIdRepoFactory implements Factory<SelectedChannelIdRepo> {
  @Override
  public SelectedChannelIdRepo get() {
    return provideSelectedChannelIdRepo();
  }

  public static MainModule_ProvideSelectedChannelIdRepoFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SelectedChannelIdRepo provideSelectedChannelIdRepo() {
    return Preconditions.checkNotNullFromProvides(MainModule.provideSelectedChannelIdRepo());
  }

  /**
   * Holder idiom: INSTANCE is built on first use of create, with the JVM's class-initialization
   * locking making that thread-safe.
   */
  private static final class InstanceHolder {
    private static final MainModule_ProvideSelectedChannelIdRepoFactory INSTANCE = new MainModule_ProvideSelectedChannelIdRepoFactory();
  }
}
