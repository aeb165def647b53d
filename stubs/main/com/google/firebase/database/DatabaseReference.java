// Stand-in for Firebase Realtime Database (com.google.firebase.database), not available here: a
// path in the in-memory FirebaseDatabase.
package com.google.firebase.database;

public class DatabaseReference {
  private final FirebaseDatabase mDatabase;
  private final String mPath;

  DatabaseReference(FirebaseDatabase database, String path) {
    mDatabase = database;
    mPath = path;
  }

  public DatabaseReference child(String pathString) {
    return new DatabaseReference(mDatabase, mPath + "/" + pathString);
  }

  public void setValue(Object value) {
    // Unlike Firebase, this stub leaves values stored at child paths in place.
    mDatabase.values.put(mPath, value);
  }
}
