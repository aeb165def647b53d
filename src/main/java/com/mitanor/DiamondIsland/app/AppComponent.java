package com.mitanor.DiamondIsland.app;

import com.mitanor.domain.di.SubcomponentBuilder;
import com.mitanor.libs.bridge.Api;

import dagger.Component;

import java.util.Map;

import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Class to generate the dagger code to handle the injection for us
 */

@Singleton
@Component(
        modules = { AppModule.class , ApplicationBinders.class})
public interface AppComponent {

    // Keyed by the subcomponent Builder class, so callers look up a builder by that class.
    Map<Class<?>, Provider<SubcomponentBuilder>> subcomponentBuilders();

    void inject(App app);
    // Fills injected members of an Api that was created outside Dagger.
    void inject(Api api);
}
