/*
 * Fetches a room's door or elevator key for a company and cell phone as an Observable.
 */
package com.mitanor.domain.services.key;

import com.mitanor.domain.model.ElectricAccessKey;

import io.reactivex.Observable;

public interface KeyService {
  /**
   * Each constant pairs a lock kind with the string sent as key_type and used as the key store's
   * entry name.
   */
  enum KEY_TYPE {
    KEY_TYPE_DOOR("door"),
    KEY_TYPE_ELEVATOR("elevator");

    private final String mValue;

    KEY_TYPE(String value) {
      mValue = value;
    }

    public String getValue() {
      return mValue;
    }
  }

  Observable<ElectricAccessKey> getDoorKey(String companyId, String roomId, String cellPhone);

  Observable<ElectricAccessKey> getElevatorKey(String companyId, String roomId, String cellPhone);
}
