/*
 * Binds the KeyService and ElectricAccessKeyRepo interfaces to their implementations, so injecting
 * either gets KeyServiceImp or the SharedPreferences repository.
 */
package com.mitanor.domain.services.key;

import com.mitanor.domain.repos.ElectricAccessKeyRepo;
import com.mitanor.domain.repos.ElectricAccessKeyRepoImpSharedRef;

import dagger.Binds;

@dagger.Module
public abstract class KeyServiceModule {
  @Binds
  public abstract KeyService provide(KeyServiceImp keyServiceImp);

  @Binds
  public abstract ElectricAccessKeyRepo provideRepo(ElectricAccessKeyRepoImpSharedRef electricAccessKeyRepoImpSharedRef);
}
