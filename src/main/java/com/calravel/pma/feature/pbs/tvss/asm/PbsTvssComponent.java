/*
 * Declares the scoped component over PbsTvssModule; initAndGet builds a new component on every
 * call, which PbsTvss caches.
 */
package com.calravel.pma.feature.pbs.tvss.asm;

import com.calravel.pma.feature.pbs.tvss.api.PbsTvssApi;

import dagger.Component;

@PbsTvssScope
@Component(modules = PbsTvssModule.class)
public interface PbsTvssComponent extends PbsTvssApi {

  static PbsTvssApi initAndGet() {
    return DaggerPbsTvssComponent.create();
  }

}
