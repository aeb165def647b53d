package com.mitanor.domain.model;

import com.google.gson.annotations.SerializedName;

/**
 * A room's electronic key as the backend sends it: {"electric_key": "<hex>"}.
 */
public class ElectricAccessKey {
  /**
   * Gson fills this from the electric_key field. It stays null when the JSON lacks that field.
   */
  @SerializedName("electric_key")
  private String mElectricKey;

  public String getElectricKey() {
    return mElectricKey;
  }
}
