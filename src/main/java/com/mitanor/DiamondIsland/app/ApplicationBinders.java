/*
 * Registers the two activity subcomponents with the parent component. It binds each subcomponent's
 * Builder into a map keyed by that Builder's class, and subcomponentBuilders exposes that map so
 * an activity can look up and build its own subcomponent.
 */
package com.mitanor.DiamondIsland.app;

import com.mitanor.DiamondIsland.home.MainActivitySubComponent;
import com.mitanor.DiamondIsland.salto.SaltoActivitySubComponent;
import com.mitanor.domain.di.SubcomponentBuilder;
import com.mitanor.domain.di.SubcomponentKey;

import dagger.Binds;
import dagger.multibindings.IntoMap;

/**
 * Activity level Modules and Components
 */

@dagger.Module(
  // Add your @Subcomponents here
  subcomponents = {
          MainActivitySubComponent.class,
          SaltoActivitySubComponent.class}
)
public abstract class ApplicationBinders {

  // Bind your subcomponent Builder here
  @Binds
  @IntoMap
  @SubcomponentKey(MainActivitySubComponent.Builder.class)
  public abstract SubcomponentBuilder mainActivity(MainActivitySubComponent.Builder builder);

  // The key is the Builder class itself, so lookups must use that class and not the activity
  // class.
  @Binds
  @IntoMap
  @SubcomponentKey(SaltoActivitySubComponent.Builder.class)
  public abstract SubcomponentBuilder saltoActivity(SaltoActivitySubComponent.Builder builder);
}
