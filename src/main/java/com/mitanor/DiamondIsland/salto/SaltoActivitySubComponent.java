/*
 * Activity-scoped Dagger subcomponent over SaltoActivityModule whose inject method fills
 * SaltoActivity's @Inject fields; its builder takes the module through activityModule before
 * build.
 */
package com.mitanor.DiamondIsland.salto;

import com.mitanor.domain.di.ActivityScope;
import com.mitanor.domain.di.SubcomponentBuilder;

import dagger.Subcomponent;

@ActivityScope
@Subcomponent(
        modules = {
                SaltoActivityModule.class
        }
)
public interface SaltoActivitySubComponent {
    void inject(SaltoActivity activity);

    @Subcomponent.Builder
    interface Builder extends SubcomponentBuilder<SaltoActivitySubComponent> {
        Builder activityModule(SaltoActivityModule module);
    }
}
