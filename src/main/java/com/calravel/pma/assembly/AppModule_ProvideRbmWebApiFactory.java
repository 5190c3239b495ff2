/*
 * Dagger Factory for RbmWebApi that resolves a Context and a RegistrationModelImpl on each get()
 * and passes them to AppModule.provideRbmWebApi. There the registration model is captured in a
 * credentials supplier.
 */
package com.calravel.pma.assembly;

import android.content.Context;

import com.calravel.pra.registration.app.RegistrationModelImpl;
import com.calravel.rbm.api.RbmWebApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideRbmWebApiFactory implements Factory<RbmWebApi> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<RegistrationModelImpl> registrationModelProvider;

  public AppModule_ProvideRbmWebApiFactory(AppModule module, Provider<Context> contextProvider,
      Provider<RegistrationModelImpl> registrationModelProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.registrationModelProvider = registrationModelProvider;
  }

  @Override
  public RbmWebApi get() {
    // The registration model resolved here is the one whose credentials the resulting web API
    // reads on every request setup.
    return provideRbmWebApi(module, contextProvider.get(), registrationModelProvider.get());
  }

  public static AppModule_ProvideRbmWebApiFactory create(AppModule module,
      Provider<Context> contextProvider,
      Provider<RegistrationModelImpl> registrationModelProvider) {
    return new AppModule_ProvideRbmWebApiFactory(module, contextProvider, registrationModelProvider);
  }

  public static RbmWebApi provideRbmWebApi(AppModule instance, Context ctx,
      RegistrationModelImpl registrationModel) {
    // A null web API from the module is rejected with NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideRbmWebApi(ctx, registrationModel));
  }
}
