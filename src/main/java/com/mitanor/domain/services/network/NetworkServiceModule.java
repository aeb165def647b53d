/*
 * Binds NetworkService requests to the injected NetworkServiceImp singleton.
 */
package com.mitanor.domain.services.network;

import dagger.Binds;

@dagger.Module
public abstract class NetworkServiceModule {
  @Binds
  public abstract NetworkService provide(NetworkServiceImp networkServiceImp);
}
