/*
 * Dagger factory that builds KeyServiceImp from a NetworkService provider and an
 * ElectricAccessKeyRepo provider.
 */
package com.mitanor.domain.services.key;

import com.mitanor.domain.repos.ElectricAccessKeyRepo;
import com.mitanor.domain.services.network.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KeyServiceImp_Factory implements Factory<KeyServiceImp> {
  private final Provider<NetworkService> networkServiceProvider;
  private final Provider<ElectricAccessKeyRepo> electricAccessKeyRepoProvider;

  /**
   * The providers are only stored here, so neither the network service nor the repository is
   * created until get runs.
   */
  public KeyServiceImp_Factory(Provider<NetworkService> networkServiceProvider, Provider<ElectricAccessKeyRepo> electricAccessKeyRepoProvider) {
    assert networkServiceProvider != null;
    this.networkServiceProvider = networkServiceProvider;
    assert electricAccessKeyRepoProvider != null;
    this.electricAccessKeyRepoProvider = electricAccessKeyRepoProvider;
  }

  @Override
  public KeyServiceImp get() {
    // Each call fetches both dependencies from their providers and constructs a new KeyServiceImp
    // from them.
    return new KeyServiceImp(networkServiceProvider.get(), electricAccessKeyRepoProvider.get());
  }

  public static Factory<KeyServiceImp> create(Provider<NetworkService> networkServiceProvider, Provider<ElectricAccessKeyRepo> electricAccessKeyRepoProvider) {
    return new KeyServiceImp_Factory(networkServiceProvider, electricAccessKeyRepoProvider);
  }
}
