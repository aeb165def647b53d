/*
 * Persists electronic keys across restarts in one private preferences file, using the injected
 * Gson to turn each key to and from JSON.
 */
package com.mitanor.domain.repos;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.mitanor.domain.model.ElectricAccessKey;

import javax.inject.Inject;
import javax.inject.Singleton;

/* Keeps the last key of each type in SharedPreferences as JSON, under the type's value.
 * */
@Singleton
public class ElectricAccessKeyRepoImpSharedRef implements ElectricAccessKeyRepo {
  private static final String PREFERENCES_NAME = "electric_access_keys";
  private SharedPreferences mSharedPreferences;
  private Gson mGson;

  @Inject
  public ElectricAccessKeyRepoImpSharedRef(Context context, Gson gson) {
    // MODE_PRIVATE keeps the file readable only by this app.
    mSharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    mGson = gson;
  }

  @Override
  public void saveElectricAccessKeyByType(String type, ElectricAccessKey electricAccessKey) {
    // apply updates the in-memory preferences at once and writes to disk in the background; a
    // second save for the same type replaces the first.
    mSharedPreferences.edit().putString(type, mGson.toJson(electricAccessKey)).apply();
  }

  @Override
  public ElectricAccessKey getElectricAccessKeyByType(String type) {
    // A type never saved gives getString null, and Gson returns null for a null string, which
    // KeyServiceImp reads as no saved key.
    return mGson.fromJson(mSharedPreferences.getString(type, null), ElectricAccessKey.class);
  }
}
