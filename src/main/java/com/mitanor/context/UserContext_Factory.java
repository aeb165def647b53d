/*
 * Dagger factory for UserContext that shares one factory instance, yet builds a new UserContext on
 * each get call.
 */
package com.mitanor.context;

import dagger.internal.Factory;

public final class UserContext_Factory implements Factory<UserContext> {
  private static final UserContext_Factory INSTANCE = new UserContext_Factory();

  @Override
  public UserContext get() {
    return new UserContext();
  }

  public static Factory<UserContext> create() {
    return INSTANCE;
  }
}
