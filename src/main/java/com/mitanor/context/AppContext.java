package com.mitanor.context;

import android.app.Activity;
import android.webkit.CookieManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Process-wide holder of the current activity, the web app's loading listener and its cookies.
 */
public class AppContext {
  // The web app's page; its cookies live in the web view's CookieManager, which BaseActivity
  // flushes on pause.
  private static final String COOKIE_URL = "file:///android_asset/www/index.html";

  /**
   * Created lazily by getInstance and kept for the life of the process.
   */
  private static AppContext instance = null;

  private Activity mActivity;
  private AppLoadingListener mAppLoadingListener;

  public interface AppLoadingListener {
    void onAppLoaded();
  }

  /**
   * Synchronized so that two threads calling at the same time still share one instance.
   */
  public static synchronized AppContext getInstance() {
    if (instance == null) {
      instance = new AppContext();
    }
    return instance;
  }

  /**
   * Until this runs, getActivity returns null. A later call replaces the activity.
   */
  public void init(Activity activity) {
    mActivity = activity;
  }

  public Activity getActivity() {
    return mActivity;
  }

  public void setAppLoadingListener(AppLoadingListener appLoadingListener) {
    mAppLoadingListener = appLoadingListener;
  }

  // Called when the page reports it has started; the listener is cleared once the page is shown.
  public void setAppLoadedFinished() {
    if (mAppLoadingListener != null) {
      mAppLoadingListener.onAppLoaded();
    }
  }

  /* expire is the cookie's lifetime in seconds from now; a past time removes the cookie, and a
   * value that is not a number keeps it for the session.
   * */
  public void setCookie(String key, String value, String expire) {
    String cookie = key + "=" + value;
    try {
      // For example, expire "3600" sets the expiry one hour from now. A null expire fails parsing
      // and gives a session cookie.
      long expireAt = System.currentTimeMillis() + Long.parseLong(expire) * 1000L;
      // Locale.US and GMT keep the day and month names in English and the zone fixed, whatever the
      // device settings.
      SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
      format.setTimeZone(TimeZone.getTimeZone("GMT"));
      cookie += "; Expires=" + format.format(new Date(expireAt));
    } catch (NumberFormatException e) {
      // session cookie
    }
    CookieManager.getInstance().setCookie(COOKIE_URL, cookie);
  }

  // Returns the value of the cookie named key, or null when there is none.
  public String getCookie(String key) {
    String cookies = CookieManager.getInstance().getCookie(COOKIE_URL);
    String value = null;
    if (cookies != null) {
      for (String cookie : cookies.split(";")) {
        // The limit of 2 keeps any '=' inside the value. An entry with no '=' is skipped.
        String[] pair = cookie.trim().split("=", 2);
        // When the name appears more than once, the last match is returned.
        if (pair.length == 2 && pair[0].equals(key)) {
          value = pair[1];
        }
      }
    }
    return value;
  }
}
