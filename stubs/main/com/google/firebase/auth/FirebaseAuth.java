// Stand-in for Firebase Authentication (com.google.firebase.auth), not available here: no network;
// the anonymous sign-in keeps its user id in memory.
package com.google.firebase.auth;

import java.util.UUID;

public class FirebaseAuth {
  private static final FirebaseAuth instance = new FirebaseAuth();

  private String mUid;

  public static FirebaseAuth getInstance() {
    return instance;
  }

  // Signing in again keeps the user already signed in.
  public synchronized void signInAnonymously() {
    if (mUid == null) {
      mUid = UUID.randomUUID().toString();
    }
  }
}
