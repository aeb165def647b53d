package com.mitanor.context;

import com.mitanor.domain.services.user.User;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds the user the web app sends with setUserInfo; null until then.
 */
@Singleton
public class UserContext {
  private User mUser;

  @Inject
  public UserContext() {
  }

  /**
   * Replaces any earlier user. A null argument clears it.
   */
  public void appStartDoInit(User user) {
    mUser = user;
  }

  public User getUser() {
    return mUser;
  }
}
