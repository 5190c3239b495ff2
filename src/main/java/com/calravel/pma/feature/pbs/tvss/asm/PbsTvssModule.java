/*
 * Supplies the ScheduleManager under PbsTvssScope, so each component builds it once and reuses it
 * for later requests.
 */
package com.calravel.pma.feature.pbs.tvss.asm;

import com.calravel.pma.feature.pbs.tvss.ScheduleManager;

import dagger.Provides;
import dagger.hilt.migration.DisableInstallInCheck;

@dagger.Module
@DisableInstallInCheck
public class PbsTvssModule {

  @Provides @PbsTvssScope
  static ScheduleManager provideScheduleManager() {
    return new ScheduleManager();
  }

}
