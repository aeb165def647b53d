/*
 * Implements AppComponent by creating a provider for each application-wide dependency once, at
 * construction, and handing those providers to member injectors and to the two activity
 * subcomponents. initialize must create each provider before any provider that takes it as an
 * argument. Most providers are wrapped so each hands out one shared instance for the component's
 * lifetime. The Builder collects the three modules and fills in the JSON and network modules when
 * they are absent. The nested builders create subcomponents that reuse the parent's providers
 * instead of making their own.
 */
package com.mitanor.DiamondIsland.app;

import android.content.Context;

import com.google.gson.Gson;
import com.mitanor.DiamondIsland.home.MainActivityModule;
import com.mitanor.DiamondIsland.home.MainActivitySubComponent;
import com.mitanor.DiamondIsland.salto.SaltoActivity;
import com.mitanor.DiamondIsland.salto.SaltoActivityModule;
import com.mitanor.DiamondIsland.salto.SaltoActivitySubComponent;
import com.mitanor.DiamondIsland.salto.SaltoActivity_MembersInjector;
import com.mitanor.context.ServicesContext;
import com.mitanor.context.ServicesContext_Factory;
import com.mitanor.context.UserContext;
import com.mitanor.context.UserContext_Factory;
import com.mitanor.domain.di.SubcomponentBuilder;
import com.mitanor.domain.repos.ElectricAccessKeyRepo;
import com.mitanor.domain.repos.ElectricAccessKeyRepoImpSharedRef;
import com.mitanor.domain.repos.ElectricAccessKeyRepoImpSharedRef_Factory;
import com.mitanor.domain.services.json.JsonModule;
import com.mitanor.domain.services.json.JsonModule_GsonFactory;
import com.mitanor.domain.services.key.KeyService;
import com.mitanor.domain.services.key.KeyServiceImp;
import com.mitanor.domain.services.key.KeyServiceImp_Factory;
import com.mitanor.domain.services.network.NetworkModule;
import com.mitanor.domain.services.network.NetworkModule_OkHTTPFactory;
import com.mitanor.domain.services.network.NetworkService;
import com.mitanor.domain.services.network.NetworkServiceImp;
import com.mitanor.domain.services.network.NetworkServiceImp_Factory;
import com.mitanor.domain.settings.Settings;
import com.mitanor.domain.settings.Settings_Factory;
import com.mitanor.libs.bridge.Api;
import com.mitanor.libs.bridge.Api_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MapProviderFactory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DaggerAppComponent implements AppComponent {
  private Provider<MainActivitySubComponent.Builder> mainActivitySubComponentBuilderProvider;

  private Provider<SubcomponentBuilder> mainActivityProvider;

  private Provider<SaltoActivitySubComponent.Builder> saltoActivitySubComponentBuilderProvider;

  private Provider<SubcomponentBuilder> saltoActivityProvider;

  /**
   * Yields a map from each subcomponent Builder class to a provider that makes a new builder on
   * every get.
   */
  private Provider<Map<Class<?>, Provider<SubcomponentBuilder>>>
      mapOfClassOfAndProviderOfSubcomponentBuilderProvider;

  private MembersInjector<Api> apiMembersInjector;

  private Provider<ServicesContext> servicesContextProvider;

  private Provider<UserContext> userContextProvider;

  private Provider<OkHttpClient> okHTTPProvider;

  private Provider<Settings> settingsProvider;

  private Provider<Gson> gsonProvider;

  private Provider<NetworkServiceImp> networkServiceImpProvider;

  private Provider<Context> provideContextProvider;

  private Provider<ElectricAccessKeyRepoImpSharedRef> electricAccessKeyRepoImpSharedRefProvider;

  /**
   * The constructor is private, so instances come only from Builder.build, which has already
   * checked that appModule is set.
   */
  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The raw Provider casts below are unchecked. They hold because each Builder is bound as a
   * SubcomponentBuilder in ApplicationBinders.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // DoubleCheck keeps the first instance it creates, so every consumer shares one
    // ServicesContext and one UserContext.
    this.servicesContextProvider =
        DoubleCheck.provider(ServicesContext_Factory.create());
    this.userContextProvider = DoubleCheck.provider(UserContext_Factory.create());
    this.okHTTPProvider =
        DoubleCheck.provider(NetworkModule_OkHTTPFactory.create(builder.networkModule));
    // Api takes its members from these three shared providers, so this must run after they exist.
    this.apiMembersInjector =
        Api_MembersInjector.create(
            servicesContextProvider, userContextProvider, okHTTPProvider);
    // This provider is not cached: each get returns a fresh builder, so every activity builds a
    // separate subcomponent.
    this.mainActivitySubComponentBuilderProvider =
        new Factory<MainActivitySubComponent.Builder>() {
          @Override
          public MainActivitySubComponent.Builder get() {
            return new MainActivitySubComponentBuilder();
          }
        };
    this.mainActivityProvider =
        (Provider) mainActivitySubComponentBuilderProvider;
    this.saltoActivitySubComponentBuilderProvider =
        new Factory<SaltoActivitySubComponent.Builder>() {
          @Override
          public SaltoActivitySubComponent.Builder get() {
            return new SaltoActivitySubComponentBuilder();
          }
        };
    this.saltoActivityProvider =
        (Provider) saltoActivitySubComponentBuilderProvider;
    // The capacity of 2 matches the two entries. The map's values are providers of builders, not
    // builders.
    this.mapOfClassOfAndProviderOfSubcomponentBuilderProvider =
        MapProviderFactory.<
                Class<?>, SubcomponentBuilder>builder(2)
            .put(MainActivitySubComponent.Builder.class, mainActivityProvider)
            .put(SaltoActivitySubComponent.Builder.class, saltoActivityProvider)
            .build();
    this.settingsProvider = DoubleCheck.provider(Settings_Factory.create());
    this.gsonProvider = DoubleCheck.provider(JsonModule_GsonFactory.create(builder.jsonModule));
    // Shares okHTTPProvider with Api, so both start from one OkHttpClient.
    this.networkServiceImpProvider =
        DoubleCheck.provider(NetworkServiceImp_Factory.create(okHTTPProvider, settingsProvider, gsonProvider));
    // Context comes from the AppModule passed to the Builder, which in App is the App instance.
    this.provideContextProvider =
        DoubleCheck.provider(AppModule_ProvideContextFactory.create(builder.appModule));
    // The key repo receives the same Gson instance as NetworkServiceImp.
    this.electricAccessKeyRepoImpSharedRefProvider =
        DoubleCheck.provider(
            ElectricAccessKeyRepoImpSharedRef_Factory.create(provideContextProvider, gsonProvider));
  }

  @Override
  public void inject(App app) {
    // App has no injected members, so this call does nothing.
    MembersInjectors.<App>noOp().injectMembers(app);
  }

  @Override
  public void inject(Api api) {
    apiMembersInjector.injectMembers(api);
  }

  @Override
  public Map<Class<?>, Provider<SubcomponentBuilder>> subcomponentBuilders() {
    // Callers call get on a value of this map to obtain a new builder.
    return mapOfClassOfAndProviderOfSubcomponentBuilderProvider.get();
  }

  public static final class Builder {
    private JsonModule jsonModule;

    private NetworkModule networkModule;

    private AppModule appModule;

    private Builder() {}

    /**
     * App.onCreate sets all three modules, so no defaults are made there. If appModule is left
     * unset, build throws, because the Application that AppModule needs cannot be created here.
     */
    public AppComponent build() {
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (jsonModule == null) {
        this.jsonModule = new JsonModule();
      }
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // checkNotNull throws on null, so a null argument fails at this call rather than later in
      // build.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder jsonModule(JsonModule jsonModule) {
      this.jsonModule = Preconditions.checkNotNull(jsonModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }
  }

  /**
   * activityModule ignores its argument and returns this, so the subcomponent it builds uses
   * nothing from the module.
   */
  private final class MainActivitySubComponentBuilder implements MainActivitySubComponent.Builder {
    @Override
    public MainActivitySubComponent.Builder activityModule(MainActivityModule module) {
      return this;
    }

    @Override
    public MainActivitySubComponent build() {
      return new MainActivitySubComponentImpl(this);
    }
  }

  /**
   * Holds no providers and uses the builder only in the assert.
   */
  private final class MainActivitySubComponentImpl implements MainActivitySubComponent {
    private MainActivitySubComponentImpl(MainActivitySubComponentBuilder builder) {
      assert builder != null;
    }
  }

  private final class SaltoActivitySubComponentBuilder
      implements SaltoActivitySubComponent.Builder {
    @Override
    public SaltoActivitySubComponent.Builder activityModule(SaltoActivityModule module) {
      return this;
    }

    @Override
    public SaltoActivitySubComponent build() {
      return new SaltoActivitySubComponentImpl(this);
    }
  }

  /**
   * Builds the key service from the parent's shared providers and injects a SaltoActivity with it.
   */
  private final class SaltoActivitySubComponentImpl implements SaltoActivitySubComponent {
    private Provider<NetworkService> provideProvider;

    private Provider<ElectricAccessKeyRepo> provideRepoProvider;

    private Provider<KeyServiceImp> keyServiceImpProvider;

    private Provider<KeyService> keyServiceProvider;

    private MembersInjector<SaltoActivity> saltoActivityMembersInjector;

    private SaltoActivitySubComponentImpl(SaltoActivitySubComponentBuilder builder) {
      assert builder != null;
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SaltoActivitySubComponentBuilder builder) {
      // Reuses the parent's cached providers, so every Salto subcomponent sees the same
      // NetworkServiceImp and key repo. The casts present each implementation as its interface.
      this.provideProvider = (Provider) networkServiceImpProvider;
      this.provideRepoProvider = (Provider) electricAccessKeyRepoImpSharedRefProvider;
      // This provider is not wrapped in DoubleCheck, so each get makes a new KeyServiceImp.
      this.keyServiceImpProvider =
          KeyServiceImp_Factory.create(provideProvider, provideRepoProvider);
      this.keyServiceProvider = (Provider) keyServiceImpProvider;
      // Of the four providers, only the key service provider is uncached, so each injected
      // activity gets its own key service but shares the other three objects.
      this.saltoActivityMembersInjector =
          SaltoActivity_MembersInjector.create(
              keyServiceProvider,
              servicesContextProvider,
              userContextProvider,
              provideRepoProvider);
    }

    @Override
    public void inject(SaltoActivity activity) {
      // Call this before the activity uses its injected fields; until then they are unset.
      saltoActivityMembersInjector.injectMembers(activity);
    }
  }
}
