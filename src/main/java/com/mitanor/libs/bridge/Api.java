/*
 * Cordova plugin that dispatches named actions from the web app to native code. execute() matches
 * the action string and reads a JSON object from the first argument. It then calls the injected
 * contexts, the AppContext singleton or Utils helpers, and answers through the callback context.
 * The injected fields are filled in initialize(), so every action depends on it having run first.
 * Actions that need arguments reply with an error object when none are passed.
 */
package com.mitanor.libs.bridge;

import android.app.Activity;
import android.util.Log;

import com.mitanor.DiamondIsland.app.App;
import com.mitanor.context.AppContext;
import com.mitanor.context.ServicesContext;
import com.mitanor.context.UserContext;
import com.mitanor.domain.services.user.User;
import com.mitanor.utils.Utils;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*This is the main brige to communicate between the web-app and android.
* I've passed a name/command from app end and this will decide what to do.
* The app end sends a JSON object of (key, value) pairs as the first argument
* to perform more specific tasks.*/


public class Api extends CordovaPlugin {

  @Inject
  ServicesContext mServicesContext;//holds the jwt and company id
  @Inject
  UserContext mUserContext;//user information received from the app end
  @Inject
  OkHttpClient mOkHttpClient;


  //Injects the dependencies once the plugin is initialized
  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    super.initialize(cordova, webView);
    // The cast assumes the Application subclass is App; injection sets all three fields, including
    // the shared OkHttp client.
    App app = ((App) cordova.getActivity().getApplication());
    app.getAppComponent().inject(this);
  }

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    // Stays true for every matched action, even one that replies with an error; only an unmatched
    // name yields false.
    boolean isValidAction = true;
    if ("setUserInfo".equals(action)) {
      //Receives app level user data from the app end
      if (args != null && args.length() >= 1) {
        JSONObject data = args.getJSONObject(0);
        String userId = data.getString("user_id");
        String cellPhone = data.getString("cell_phone");
        String token = data.getString("token");
        String companyId = data.getString("company_id");

        // The User carries only the phone and id; the token and company id are kept in
        // ServicesContext.
        User user = new User();
        user.setCellPhone(cellPhone);
        user.setUserId(userId);
        Log.v("NATIVE_API", "user_id: " + userId);
        Log.v("NATIVE_API", "cell_phone: " + cellPhone);

        mServicesContext.setJWT(token);//setting jwt
        mServicesContext.setCompanyId(companyId);//setting company id in service context;
        mUserContext.appStartDoInit(user);//saving user info into UserContext
        // newBuilder() makes a new client sharing the injected one's configuration, so the
        // authenticator exists only on this plugin's field and the injected singleton is
        // unchanged. OkHttp calls it after a 401 reply, and it resends the request with the token
        // as Authorization.
        mOkHttpClient = mOkHttpClient
            .newBuilder()
            .authenticator((route, response) -> {
              //retries the request with the jwt as Authorization header
              return response.request()
                  .newBuilder()
                  .header("Authorization", token)
                  .build();
            })
            .build();

        Utils.addUserInfoToFirebase(userId, cellPhone);
        // Echoes the received object back to the web app as the success payload.
        callbackContext.success(data);
      } else {
        JSONObject jsErr = new JSONObject();
        // Error replies use an err and msg pair, the same shape used by every argument-checked
        // action below.
        jsErr.put("err", 0);
        jsErr.put("msg", "Incorrect user info param.");
        callbackContext.error(jsErr);
      }
    } else if ("onAppStarted".equals(action)) {
      // Sends no callback to the web app; it only marks loading as finished in AppContext.
      AppContext.getInstance().setAppLoadedFinished();
    } else if ("onBackPressed".equals(action)) {
      if (args != null && args.length() >= 1) {
        JSONObject data = args.getJSONObject(0);
        boolean isHome = data.getBoolean("is_home");
        Log.v("NATIVE_API", "onBackPressed is_home: " + isHome);
        // The host activity is called on the UI thread, and the success reply below is sent
        // without waiting for it.
        cordova.getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Requires the activity to implement JavascriptCallbackInterface; any other activity
            // throws ClassCastException inside the runnable.
            JavascriptCallbackInterface callback
                = (JavascriptCallbackInterface) cordova.getActivity();
            if (callback != null) {
              callback.onBack(isHome);
            }
          }
        });
        callbackContext.success(data);
      } else {
        JSONObject jsErr = new JSONObject();
        jsErr.put("err", 0);
        jsErr.put("msg", "Incorrect param.");
        callbackContext.error(jsErr);
      }
    } else if ("openURI".equals(action)) {
      if (args != null && args.length() >= 1) {
        JSONObject data = args.getJSONObject(0);
        String strUri = data.getString("uri");
        Log.v("NATIVE_API", "opening uri: " + strUri);
        Utils.openUri(strUri);
        callbackContext.success(data);

      } else {
        JSONObject jsErr = new JSONObject();
        jsErr.put("err", 0);
        jsErr.put("msg", "Incorrect user info param.");
        callbackContext.error(jsErr);
      }
    } else if ("setCookie".equals(action)) {
      if (args != null && args.length() >= 1) {
        JSONObject data = args.getJSONObject(0);
        String key = data.getString("key");
        String value = data.getString("value");
        // expire is read as a string and handed to AppContext unchanged.
        String expire = data.getString("expire");
        AppContext.getInstance().setCookie(key, value, expire);
        Log.v("NATIVE_API", "setCookie: " + data.toString());
        callbackContext.success(data);
      } else {
        JSONObject jsErr = new JSONObject();
        jsErr.put("err", 0);
        jsErr.put("msg", "Incorrect user info param.");
        callbackContext.error(jsErr);
      }
    } else if ("getCookie".equals(action)) {
      if (args != null && args.length() >= 1) {
        JSONObject data = args.getJSONObject(0);
        String key = data.getString("key");
        String storedVal = AppContext.getInstance().getCookie(key);
        Log.v("NATIVE_API", "getCookie: " + storedVal);
        // Replies with the stored string itself rather than a JSON object.
        callbackContext.success(storedVal);
      } else {
        JSONObject jsErr = new JSONObject();
        jsErr.put("err", 0);
        jsErr.put("msg", "Incorrect user info param.");
        callbackContext.error(jsErr);
      }
    } else if ("openElevator".equals(action)) {
      if (args != null && args.length() >= 1) {
        JSONObject data = args.getJSONObject(0);
        String roomId = data.getString("room_id");
        // The elevator and door actions both take a room_id and pass the current activity to Utils
        // as context.
        Activity context = cordova.getActivity();
        Utils.openElevator(context, roomId);
        Log.v("NATIVE_API", "opening elevator: " + roomId);
        callbackContext.success(data);
      } else {
        JSONObject jsErr = new JSONObject();
        jsErr.put("err", 0);
        jsErr.put("msg", "Incorrect user info param.");
        callbackContext.error(jsErr);
      }
    } else if ("openDoor".equals(action)) {
      if (args != null && args.length() >= 1) {
        JSONObject data = args.getJSONObject(0);
        String roomId = data.getString("room_id");
        Activity context = cordova.getActivity();
        Utils.openDoor(context, roomId);
        Log.v("NATIVE_API", "openingDoor: " + roomId);
        callbackContext.success(data);
      } else {
        JSONObject jsErr = new JSONObject();
        jsErr.put("err", 0);
        jsErr.put("msg", "Incorrect user info param.");
        callbackContext.error(jsErr);
      }
    } else {
      // Unmatched actions send no callback; the false return lets Cordova report an invalid
      // action.
      Log.w("NATIVE_API", "Undefined action: " + action);
      isValidAction = false;
    }
    return isValidAction;
  }
}
