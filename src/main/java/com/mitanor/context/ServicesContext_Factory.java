/*
 * Dagger factory for ServicesContext that shares one factory instance, yet builds a new,
 * dependency-free ServicesContext on each get.
 */
package com.mitanor.context;

import dagger.internal.Factory;

public final class ServicesContext_Factory implements Factory<ServicesContext> {
  private static final ServicesContext_Factory INSTANCE = new ServicesContext_Factory();

  @Override
  public ServicesContext get() {
    return new ServicesContext();
  }

  public static Factory<ServicesContext> create() {
    return INSTANCE;
  }
}
