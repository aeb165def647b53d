/*
 * Contract for saving and reading back the latest electronic key of each key type string.
 */
package com.mitanor.domain.repos;

import com.mitanor.domain.model.ElectricAccessKey;

public interface ElectricAccessKeyRepo {
  void saveElectricAccessKeyByType(String type, ElectricAccessKey electricAccessKey);

  ElectricAccessKey getElectricAccessKeyByType(String type);
}
