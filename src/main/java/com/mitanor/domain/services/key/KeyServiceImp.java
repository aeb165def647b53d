/*
 * Builds a form-encoded key request and posts it through NetworkService, falling back to the key
 * store when that stream errors.
 */
package com.mitanor.domain.services.key;

import android.net.Uri;

import com.mitanor.domain.model.ElectricAccessKey;
import com.mitanor.domain.repos.ElectricAccessKeyRepo;
import com.mitanor.domain.services.network.NetworkService;

import io.reactivex.Observable;

import javax.inject.Inject;

public class KeyServiceImp implements KeyService {
  private static final String URL_GET_KEY = "key/get";
  private NetworkService mNetworkService;
  private ElectricAccessKeyRepo mElectricAccessKeyRepo;

  @Inject
  public KeyServiceImp(NetworkService networkService, ElectricAccessKeyRepo electricAccessKeyRepo) {
    mNetworkService = networkService;
    mElectricAccessKeyRepo = electricAccessKeyRepo;
  }

  @Override
  public Observable<ElectricAccessKey> getDoorKey(String companyId, String roomId, String cellPhone) {
    // Door and elevator calls share getKey and differ only in the type passed.
    return getKey(KEY_TYPE.KEY_TYPE_DOOR, companyId, roomId, cellPhone);
  }

  @Override
  public Observable<ElectricAccessKey> getElevatorKey(String companyId, String roomId, String cellPhone) {
    return getKey(KEY_TYPE.KEY_TYPE_ELEVATOR, companyId, roomId, cellPhone);
  }

  /* Asks the API for the room's key; when the request fails, the key saved for this type is
   * emitted instead, or the failure when none was saved.
   * */
  private Observable<ElectricAccessKey> getKey(KEY_TYPE keyType, String companyId, String roomId, String cellPhone) {
    // An encoded query built from parameters alone is the data string; for company 7, room 12,
    // phone 555 and a door key it reads company_id=7&room_id=12&cell_phone=555&key_type=door, each
    // value percent-encoded.
    String data = new Uri.Builder()
        .appendQueryParameter("company_id", companyId)
        .appendQueryParameter("room_id", roomId)
        .appendQueryParameter("cell_phone", cellPhone)
        .appendQueryParameter("key_type", keyType.getValue())
        .build()
        .getEncodedQuery();
    // onErrorResumeNext catches every error from the request stream, not only network failures,
    // and moves to the lookup below.
    return mNetworkService.post(ElectricAccessKey.class, false, URL_GET_KEY, data, "key")
        .onErrorResumeNext(throwable -> {
          // The lookup uses the same type string sent as key_type, so a failed door request never
          // falls back to an elevator key.
          ElectricAccessKey savedKey = mElectricAccessKeyRepo.getElectricAccessKeyByType(keyType.getValue());
          if (savedKey == null) {
            // Re-emitting the original throwable gives the subscriber the request's own error, not
            // one about the empty store.
            return Observable.error(throwable);
          }
          return Observable.just(savedKey);
        });
  }
}
