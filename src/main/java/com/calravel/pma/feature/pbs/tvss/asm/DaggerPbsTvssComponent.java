/*
 * Gives out one ScheduleManager per component instance, created on the first getScheduleManager
 * call rather than at construction. Double-checked locking makes callers on any thread share that
 * single instance. Components come from create() or the builder.
 */
package com.calravel.pma.feature.pbs.tvss.asm;

import com.calravel.pma.feature.pbs.tvss.ScheduleManager;

import dagger.internal.DoubleCheck;
import dagger.internal.MemoizedSentinel;
import dagger.internal.Preconditions;

public final class DaggerPbsTvssComponent implements PbsTvssComponent {
  private final DaggerPbsTvssComponent pbsTvssComponent = this;

  /**
   * Holds a sentinel until the first getScheduleManager call swaps in the manager; volatile so
   * other threads see the swap.
   */
  private volatile Object scheduleManager = new MemoizedSentinel();

  private DaggerPbsTvssComponent() {


  }

  public static Builder builder() {
    return new Builder();
  }

  public static PbsTvssComponent create() {
    return new Builder().build();
  }

  @Override
  public ScheduleManager getScheduleManager() {
    Object local = scheduleManager;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        // The second read under the lock picks up a manager stored by another thread while this
        // one waited, so two managers are never built.
        local = scheduleManager;
        if (local instanceof MemoizedSentinel) {
          local = PbsTvssModule_ProvideScheduleManagerFactory.provideScheduleManager();
          scheduleManager = DoubleCheck.reentrantCheck(scheduleManager, local);
        }
      }
    }
    return (ScheduleManager) local;
  }

  public static final class Builder {
    private Builder() {
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method
     * is a no-op.
     */
    @Deprecated
    public Builder pbsTvssModule(PbsTvssModule pbsTvssModule) {
      Preconditions.checkNotNull(pbsTvssModule);
      return this;
    }

    public PbsTvssComponent build() {
      return new DaggerPbsTvssComponent();
    }
  }
}
