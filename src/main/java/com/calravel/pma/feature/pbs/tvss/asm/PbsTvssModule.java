package com.calravel.pma.feature.pbs.tvss.asm;

import com.calravel.pma.feature.pbs.tvss.ScheduleManager;

import dagger.Provides;

@dagger.Module
public class PbsTvssModule {

  @Provides @PbsTvssScope
  static ScheduleManager provideScheduleManager() {
    return new ScheduleManager();
  }

}
