/*
 * Dagger members injector that fills Api's three @Inject fields from their providers.
 * injectMembers sets all three in one call and rejects a null target, while each static helper
 * sets a single field. Providers are asked for values at injection time, so each injection
 * receives whatever the provider returns then.
 */
package com.mitanor.libs.bridge;

import com.mitanor.context.ServicesContext;
import com.mitanor.context.UserContext;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class Api_MembersInjector implements MembersInjector<Api> {
  private final Provider<ServicesContext> mServicesContextProvider;
  private final Provider<UserContext> mUserContextProvider;
  private final Provider<OkHttpClient> mOkHttpClientProvider;

  public Api_MembersInjector(Provider<ServicesContext> mServicesContextProvider, Provider<UserContext> mUserContextProvider, Provider<OkHttpClient> mOkHttpClientProvider) {
    // These asserts check the providers only when assertions are enabled.
    assert mServicesContextProvider != null;
    this.mServicesContextProvider = mServicesContextProvider;
    assert mUserContextProvider != null;
    this.mUserContextProvider = mUserContextProvider;
    assert mOkHttpClientProvider != null;
    this.mOkHttpClientProvider = mOkHttpClientProvider;
  }

  public static MembersInjector<Api> create(Provider<ServicesContext> mServicesContextProvider, Provider<UserContext> mUserContextProvider, Provider<OkHttpClient> mOkHttpClientProvider) {
    return new Api_MembersInjector(mServicesContextProvider, mUserContextProvider, mOkHttpClientProvider);
  }

  @Override
  public void injectMembers(Api instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mServicesContext = mServicesContextProvider.get();
    instance.mUserContext = mUserContextProvider.get();
    // Overwrites any client the plugin rebuilt earlier, so injecting again drops an authenticator
    // added by setUserInfo.
    instance.mOkHttpClient = mOkHttpClientProvider.get();
  }

  public static void injectMServicesContext(Api instance, Provider<ServicesContext> mServicesContextProvider) {
    instance.mServicesContext = mServicesContextProvider.get();
  }

  public static void injectMUserContext(Api instance, Provider<UserContext> mUserContextProvider) {
    instance.mUserContext = mUserContextProvider.get();
  }

  public static void injectMOkHttpClient(Api instance, Provider<OkHttpClient> mOkHttpClientProvider) {
    instance.mOkHttpClient = mOkHttpClientProvider.get();
  }
}
