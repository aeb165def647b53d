/*
 * Activity-scoped Dagger subcomponent over MainActivityModule; its builder takes the module
 * through activityModule before build, and it declares no inject method.
 */
package com.mitanor.DiamondIsland.home;

import com.mitanor.domain.di.ActivityScope;
import com.mitanor.domain.di.SubcomponentBuilder;

import dagger.Subcomponent;

@ActivityScope
@Subcomponent(
        modules = {
                MainActivityModule.class
        }
)
public interface MainActivitySubComponent {
    @Subcomponent.Builder
    interface Builder extends SubcomponentBuilder<MainActivitySubComponent> {
        MainActivitySubComponent.Builder activityModule(MainActivityModule module);
    }
}
