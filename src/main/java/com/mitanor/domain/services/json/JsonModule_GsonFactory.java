/*
 * Dagger factory that supplies Gson by calling the wrapped JsonModule's gson method on every get.
 */
package com.mitanor.domain.services.json;

import com.google.gson.Gson;

import dagger.internal.Factory;

public final class JsonModule_GsonFactory implements Factory<Gson> {
  private final JsonModule module;

  public JsonModule_GsonFactory(JsonModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Gson get() {
    return module.gson();
  }

  /**
   * Returns a new factory on each call.
   */
  public static Factory<Gson> create(JsonModule module) {
    return new JsonModule_GsonFactory(module);
  }
}
