/*
 * Dagger module that builds one default OkHttp client at construction and returns that same
 * instance for every injection, including NetworkServiceModule's binding.
 */
package com.mitanor.domain.services.network;

import dagger.Provides;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

@dagger.Module(includes = {NetworkServiceModule.class})
public class NetworkModule {
  private final OkHttpClient mOkHttpClient;

  public NetworkModule() {
    mOkHttpClient = new OkHttpClient.Builder().build();
  }

  @Provides
  @Singleton
  public OkHttpClient okHTTP() {
    return mOkHttpClient;
  }
}
