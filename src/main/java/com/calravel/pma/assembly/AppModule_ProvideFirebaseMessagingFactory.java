/*
 * Dagger Factory exposing AppModule.provideFirebaseMessaging. It supplies a Context from its
 * provider and returns the module's Optional, which is empty when Google service keys are
 * unavailable.
 */
package com.calravel.pma.assembly;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Optional;

import javax.inject.Provider;

public final class AppModule_ProvideFirebaseMessagingFactory implements Factory<Optional<FirebaseMessaging>> {
  private final AppModule module;

  private final Provider<Context> ctxProvider;

  public AppModule_ProvideFirebaseMessagingFactory(AppModule module, Provider<Context> ctxProvider) {
    this.module = module;
    this.ctxProvider = ctxProvider;
  }

  @Override
  public Optional<FirebaseMessaging> get() {
    // Nothing is cached, so each call repeats the key check in the module.
    return provideFirebaseMessaging(module, ctxProvider.get());
  }

  public static AppModule_ProvideFirebaseMessagingFactory create(AppModule module,
      Provider<Context> ctxProvider) {
    return new AppModule_ProvideFirebaseMessagingFactory(module, ctxProvider);
  }

  public static Optional<FirebaseMessaging> provideFirebaseMessaging(AppModule instance,
      Context ctx) {
    // Only the Optional itself must be non-null; an empty Optional passes this check.
    return Preconditions.checkNotNullFromProvides(instance.provideFirebaseMessaging(ctx));
  }
}
