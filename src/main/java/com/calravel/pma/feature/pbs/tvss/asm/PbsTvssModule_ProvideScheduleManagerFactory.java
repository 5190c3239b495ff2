/*
 * Wraps the module's static provider: provideScheduleManager builds a new ScheduleManager on each
 * call and fails on a null result, get delegates to it, and create returns one shared factory.
 */
package com.calravel.pma.feature.pbs.tvss.asm;

import com.calravel.pma.feature.pbs.tvss.ScheduleManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PbsTvssModule_ProvideScheduleManagerFactory implements Factory<ScheduleManager> {
  @Override
  public ScheduleManager get() {
    return provideScheduleManager();
  }

  public static PbsTvssModule_ProvideScheduleManagerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ScheduleManager provideScheduleManager() {
    return Preconditions.checkNotNullFromProvides(PbsTvssModule.provideScheduleManager());
  }

  /**
   * The holder defers creating the shared factory until create() first runs; class initialization
   * keeps that single.
   */
  private static final class InstanceHolder {
    private static final PbsTvssModule_ProvideScheduleManagerFactory INSTANCE = new PbsTvssModule_ProvideScheduleManagerFactory();
  }
}
