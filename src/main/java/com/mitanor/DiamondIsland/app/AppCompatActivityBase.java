/*
 * Gives each subclassing activity typed access to the App instance.
 */
package com.mitanor.DiamondIsland.app;

import android.support.v7.app.AppCompatActivity;

public class AppCompatActivityBase extends AppCompatActivity{
    public App getApp() {
        return (App)this.getApplication();
    }
}
