/*
 * Dagger factory that builds the SharedPreferences key repository from a Context provider and a
 * Gson provider.
 */
package com.mitanor.domain.repos;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ElectricAccessKeyRepoImpSharedRef_Factory implements Factory<ElectricAccessKeyRepoImpSharedRef> {
  private final Provider<Context> contextProvider;
  private final Provider<Gson> gsonProvider;

  /**
   * Both providers are held, not called, so the Context and Gson are only fetched when get runs.
   */
  public ElectricAccessKeyRepoImpSharedRef_Factory(Provider<Context> contextProvider, Provider<Gson> gsonProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public ElectricAccessKeyRepoImpSharedRef get() {
    // Each call asks both providers again and constructs a new repository, which opens the
    // preferences file through the Context it gets.
    return new ElectricAccessKeyRepoImpSharedRef(contextProvider.get(), gsonProvider.get());
  }

  public static Factory<ElectricAccessKeyRepoImpSharedRef> create(Provider<Context> contextProvider, Provider<Gson> gsonProvider) {
    return new ElectricAccessKeyRepoImpSharedRef_Factory(contextProvider, gsonProvider);
  }
}
