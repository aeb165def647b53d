package com.mitanor.context;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds the jwt and the company id the web app sends with setUserInfo.
 */
@Singleton
public class ServicesContext {
  /**
   * Both fields stay null until their setters run, and each setter replaces any earlier value.
   */
  private String mJWT;
  private String mCompanyId;

  @Inject
  public ServicesContext() {
  }

  public void setJWT(String jwt) {
    mJWT = jwt;
  }

  public void setCompanyId(String companyId) {
    mCompanyId = companyId;
  }

  public String getCompanyId() {
    return mCompanyId;
  }
}
