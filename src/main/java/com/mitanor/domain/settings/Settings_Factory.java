/*
 * Stateless factory shared as one instance; every get() still constructs a fresh Settings.
 */
package com.mitanor.domain.settings;

import dagger.internal.Factory;

public final class Settings_Factory implements Factory<Settings> {
  private static final Settings_Factory INSTANCE = new Settings_Factory();

  @Override
  public Settings get() {
    return new Settings();
  }

  public static Factory<Settings> create() {
    return INSTANCE;
  }
}
