/*
 * Builds an MVault by taking a Context from its provider on each get call and handing it to
 * PbsManagerModule.mVault, which fails with a NullPointerException if that method returns null. It
 * keeps no instance of its own, so any single-instance behaviour depends on how the component
 * wraps it.
 */
package com.calravel.pma.feature.pbs.passport.assembly;

import android.content.Context;

import com.calravel.pma.feature.pbs.passport.data.MVault;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PbsManagerModule_MVaultFactory implements Factory<MVault> {
  private final Provider<Context> ctxProvider;

  public PbsManagerModule_MVaultFactory(Provider<Context> ctxProvider) {
    this.ctxProvider = ctxProvider;
  }

  @Override
  public MVault get() {
    return mVault(ctxProvider.get());
  }

  public static PbsManagerModule_MVaultFactory create(Provider<Context> ctxProvider) {
    return new PbsManagerModule_MVaultFactory(ctxProvider);
  }

  public static MVault mVault(Context ctx) {
    return Preconditions.checkNotNullFromProvides(PbsManagerModule.mVault(ctx));
  }
}
