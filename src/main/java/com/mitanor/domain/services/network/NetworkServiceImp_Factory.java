/*
 * Dagger factory that builds a new NetworkServiceImp on each get(), taking the client, settings
 * and Gson from their providers at that moment. Keeping a single instance is left to whatever
 * wraps this factory.
 */
package com.mitanor.domain.services.network;

import com.google.gson.Gson;
import com.mitanor.domain.settings.Settings;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkServiceImp_Factory implements Factory<NetworkServiceImp> {
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<Settings> settingsProvider;
  private final Provider<Gson> gsonProvider;

  public NetworkServiceImp_Factory(Provider<OkHttpClient> okHttpClientProvider, Provider<Settings> settingsProvider, Provider<Gson> gsonProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and fails later in get().
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public NetworkServiceImp get() {
    return new NetworkServiceImp(okHttpClientProvider.get(), settingsProvider.get(), gsonProvider.get());
  }

  public static Factory<NetworkServiceImp> create(Provider<OkHttpClient> okHttpClientProvider, Provider<Settings> settingsProvider, Provider<Gson> gsonProvider) {
    return new NetworkServiceImp_Factory(okHttpClientProvider, settingsProvider, gsonProvider);
  }
}
