/*
 * Supplies the Application passed in at construction under both the Application and the Context
 * types, and pulls in the JSON and network modules.
 */
package com.mitanor.DiamondIsland.app;

import android.app.Application;
import android.content.Context;

import com.mitanor.domain.services.json.JsonModule;
import com.mitanor.domain.services.network.NetworkModule;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Dagger Module
 */
@dagger.Module(
  includes = {JsonModule.class, NetworkModule.class}
        )
public class AppModule {

    private Application mApp;
    public AppModule(Application app)
    {
        this.mApp = app;
    }

    @Provides
    @Singleton
    public Application provideApp()
    {
        return mApp;
    }

    // Returns the same object as provideApp, so Context requests get the application.
    @Provides
    @Singleton
    public Context provideContext()
    {
        return mApp;
    }
}
