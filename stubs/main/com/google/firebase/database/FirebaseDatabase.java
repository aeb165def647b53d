// Stand-in for Firebase Realtime Database (com.google.firebase.database), not available here: no
// network; values are kept in memory by their path.
package com.google.firebase.database;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
  private static final FirebaseDatabase instance = new FirebaseDatabase();

  final Map<String, Object> values = Collections.synchronizedMap(new HashMap<>());

  public static FirebaseDatabase getInstance() {
    return instance;
  }

  public DatabaseReference getReference() {
    return new DatabaseReference(this, "");
  }
}
