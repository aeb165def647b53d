/*
 * Fills the four @Inject fields of SaltoActivity, each from its own Provider. The constructor or
 * create stores the providers, injectMembers assigns every field from a get() call, and the static
 * inject methods set one field at a time. The fields are assigned directly, so they must stay
 * package-visible and this class must stay in SaltoActivity's package.
 */
package com.mitanor.DiamondIsland.salto;

import com.mitanor.context.ServicesContext;
import com.mitanor.context.UserContext;
import com.mitanor.domain.repos.ElectricAccessKeyRepo;
import com.mitanor.domain.services.key.KeyService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SaltoActivity_MembersInjector
        implements MembersInjector<SaltoActivity> {
    private final Provider<KeyService> mKeyServiceProvider;

    private final Provider<ServicesContext> mServicesContextProvider;

    private final Provider<UserContext> mUserContextProvider;

    private final Provider<ElectricAccessKeyRepo> mElectricAccessKeyRepoProvider;

    public SaltoActivity_MembersInjector(
            Provider<KeyService> mKeyServiceProvider,
            Provider<ServicesContext> mServicesContextProvider,
            Provider<UserContext> mUserContextProvider,
            Provider<ElectricAccessKeyRepo> mElectricAccessKeyRepoProvider) {
        // These asserts only check for null when Java assertions are enabled; otherwise a null
        // provider fails later, in injectMembers.
        assert mKeyServiceProvider != null;
        this.mKeyServiceProvider = mKeyServiceProvider;
        assert mServicesContextProvider != null;
        this.mServicesContextProvider = mServicesContextProvider;
        assert mUserContextProvider != null;
        this.mUserContextProvider = mUserContextProvider;
        assert mElectricAccessKeyRepoProvider != null;
        this.mElectricAccessKeyRepoProvider = mElectricAccessKeyRepoProvider;
    }

    public static MembersInjector<SaltoActivity> create(
            Provider<KeyService> mKeyServiceProvider,
            Provider<ServicesContext> mServicesContextProvider,
            Provider<UserContext> mUserContextProvider,
            Provider<ElectricAccessKeyRepo> mElectricAccessKeyRepoProvider) {
        return new SaltoActivity_MembersInjector(
                mKeyServiceProvider, mServicesContextProvider, mUserContextProvider, mElectricAccessKeyRepoProvider);
    }

    @Override
    public void injectMembers(SaltoActivity instance) {
        // A null activity fails here with an explicit message instead of at the first field
        // assignment.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call asks every provider for an instance, so whether two activities share an object
        // depends on how each provider is scoped.
        instance.mKeyService = mKeyServiceProvider.get();
        instance.mServicesContext = mServicesContextProvider.get();
        instance.mUserContext = mUserContextProvider.get();
        instance.mElectricAccessKeyRepo = mElectricAccessKeyRepoProvider.get();
    }

    /**
     * Sets only mKeyService; the other three static methods do the same for their own field.
     */
    public static void injectMKeyService(SaltoActivity instance, Provider<KeyService> mKeyServiceProvider) {
        instance.mKeyService = mKeyServiceProvider.get();
    }

    public static void injectMServicesContext(SaltoActivity instance, Provider<ServicesContext> mServicesContextProvider) {
        instance.mServicesContext = mServicesContextProvider.get();
    }

    public static void injectMUserContext(SaltoActivity instance, Provider<UserContext> mUserContextProvider) {
        instance.mUserContext = mUserContextProvider.get();
    }

    public static void injectMElectricAccessKeyRepo(SaltoActivity instance, Provider<ElectricAccessKeyRepo> mElectricAccessKeyRepoProvider) {
        instance.mElectricAccessKeyRepo = mElectricAccessKeyRepoProvider.get();
    }
}
