/*
 * Sets up process-wide state when the application starts. It first installs a global RxJava error
 * handler, then builds the dependency-injection component that activities reach through
 * getAppComponent.
 */
package com.mitanor.DiamondIsland.app;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.tasks.RuntimeExecutionException;
import com.mitanor.domain.services.json.JsonModule;
import com.mitanor.domain.services.network.NetworkModule;

import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.ProtocolViolationException;
import io.reactivex.plugins.RxJavaPlugins;

public class App extends Application{
    AppComponent mAppComponent;
    public AppComponent getAppComponent() {
        return this.mAppComponent;
    }

    public void onCreate() {
        super.onCreate();
        // Errors RxJava cannot deliver end up here. The two listed types are rethrown wrapped in
        // an unchecked exception so they still propagate, and every other error is only logged.
        RxJavaPlugins.setErrorHandler((error) -> {
            if(error instanceof OnErrorNotImplementedException || error instanceof ProtocolViolationException)
            {
                throw new RuntimeExecutionException(error);
            }
            else
            {
                Log.e("RxJavaGlobal", error.toString());
            }

        });

        // getAppComponent returns null until this line has run.
        this.mAppComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).jsonModule(new JsonModule()).networkModule(new NetworkModule()).build();
    }
}
