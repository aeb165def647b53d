/*
 * Dagger module providing a single default-configured Gson for the whole component.
 */
package com.mitanor.domain.services.json;

import com.google.gson.Gson;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class JsonModule {
  @Provides
  @Singleton
  public Gson gson() {
    return new Gson();
  }
}
