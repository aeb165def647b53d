/*
 * Dagger factory that supplies an OkHttpClient by calling the wrapped NetworkModule's okHTTP
 * method each time get is called.
 */
package com.mitanor.domain.services.network;

import dagger.internal.Factory;

import okhttp3.OkHttpClient;

public final class NetworkModule_OkHTTPFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  public NetworkModule_OkHTTPFactory(NetworkModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return module.okHTTP();
  }

  public static Factory<OkHttpClient> create(NetworkModule module) {
    return new NetworkModule_OkHTTPFactory(module);
  }
}
