/*
 * Holds the API base URLs and the OkHttp media types that request bodies are sent with.
 */
package com.mitanor.domain.settings;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.MediaType;

@Singleton
public class Settings {
  /**
   * Each value comes from a system property when it is set, and otherwise from the built-in
   * development default.
   */
  public final String API_URL = System.getProperty("mitanor.api.url", "https://dev.backend.example/api/");
  public final String API_URL_PARTNER = System.getProperty("mitanor.api.partner.url", "https://pms-dev.backend.example/api/");
  public final MediaType JSON;//media type json
  public final MediaType FORM_URL_ENCODED;//media type url

  @Inject
  public Settings() {
    JSON = MediaType.parse("application/json; charset=utf-8");
    FORM_URL_ENCODED = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
  }
}
