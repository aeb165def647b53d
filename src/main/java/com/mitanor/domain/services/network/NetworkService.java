/*
 * Contract for asynchronous POST calls that emit a parsed response object.
 */
package com.mitanor.domain.services.network;

import io.reactivex.Observable;

public interface NetworkService {
  public <T> Observable<T> post(Class<T> clazz, boolean isPartnerAPI, final String url, final String data, final String key);
}
