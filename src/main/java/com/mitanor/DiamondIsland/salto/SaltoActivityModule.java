/*
 * Dagger module that includes KeyServiceModule and stores the activity it is built with; it has no
 * provider methods of its own.
 */
package com.mitanor.DiamondIsland.salto;

import android.app.Activity;

import com.mitanor.domain.services.key.KeyServiceModule;

import dagger.Module;

@Module(includes = {KeyServiceModule.class})
public class SaltoActivityModule {

    private Activity mActivity;

    public SaltoActivityModule(Activity activity) {
        mActivity = activity;
    }
}
