/*
 * Hands out one process-wide PbsTvssApi: the memoized supplier builds the component on the first
 * injector() call and reuses it.
 */
package com.calravel.pma.feature.pbs.tvss.asm;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.calravel.pma.feature.pbs.tvss.api.PbsTvssApi;

public class PbsTvss {

  private static final Supplier<PbsTvssApi> COMPONENT_SUPPLIER = Suppliers.memoize(PbsTvssComponent::initAndGet);

  public static PbsTvssApi injector() {
    return COMPONENT_SUPPLIER.get();
  }

}
