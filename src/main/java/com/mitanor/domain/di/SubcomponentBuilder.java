package com.mitanor.domain.di;

/**
 * Common type of the subcomponent builders kept in AppComponent's map.
 */
public interface SubcomponentBuilder<T> {
  /**
   * Makes the subcomponent of type T from what the builder was given.
   */
  T build();
}
