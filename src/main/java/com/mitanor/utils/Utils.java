package com.mitanor.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.mitanor.DiamondIsland.salto.SaltoActivity;
import com.mitanor.context.AppContext;
import com.mitanor.domain.services.key.KeyService;

public class Utils {

  // The value as a string, or defaultValue when it is missing.
  public static String tryParse(Object value, String defaultValue) {
    // Any non-null value is turned into text with toString, so the number 5 gives "5".
    if (value == null) {
      return defaultValue;
    }
    return value.toString();
  }

  // The value as an int, or defaultValue when it is missing or not a number.
  public static int tryParse(String value, int defaultValue) {
    // A null value, a decimal such as "2.5" or an out-of-range value such as "3000000000" all give
    // defaultValue.
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  // Uses the system display metrics, so it needs no Context.
  public static int dpToPx(int dp) {
    // For example, 3 dp at density 1.5 gives 4.5, which rounds to 5 px.
    return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
  }

  // Opens the uri from the current activity.
  public static void openUri(String uri) {
    // Needs AppContext.init to have run. With no activity set, this call throws.
    Activity activity = AppContext.getInstance().getActivity();
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
  }

  public static void openDoor(Activity activity, String roomId) {
    openLock(activity, roomId, KeyService.KEY_TYPE.KEY_TYPE_DOOR);
  }

  public static void openElevator(Activity activity, String roomId) {
    openLock(activity, roomId, KeyService.KEY_TYPE.KEY_TYPE_ELEVATOR);
  }

  private static void openLock(Activity activity, String roomId, KeyService.KEY_TYPE keyType) {
    // SaltoActivity reads the room id and the key type value from these extras.
    Intent intent = new Intent(activity, SaltoActivity.class);
    intent.putExtra(SaltoActivity.BUNDLE_ROOM_ID, roomId);
    intent.putExtra(SaltoActivity.BUNDLE_KEY_TYPE, keyType.getValue());
    activity.startActivity(intent);
  }

  public static void signInFirebase(Activity activity) {
    // Sign-in completes asynchronously, and this returns without waiting for it.
    FirebaseAuth.getInstance().signInAnonymously();
  }

  // Stores the user's cell phone under users/<userId>.
  public static void addUserInfoToFirebase(String userId, String cellPhone) {
    // setValue replaces whatever was stored at this path. Firebase rejects a userId containing
    // '.', '#', '$', '[' or ']'.
    FirebaseDatabase.getInstance().getReference()
        .child("users").child(userId).child("cell_phone")
        .setValue(cellPhone);
  }
}
