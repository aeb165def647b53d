/*
 * Hosts the app's web content as the main screen, opens pages inside it for tapped notifications
 * and handles back navigation for it. onCreate only installs a listener. Once the base class
 * reports it is initialized, that listener loads the content, sets up the loading screen and its
 * handler, signs in through Utils and routes the launch extras. Each routed notification saves the
 * current URL on a stack, and onBack pops that stack before any other back handling.
 */
package com.mitanor.DiamondIsland.home;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mitanor.DiamondIsland.BaseActivity;
import com.mitanor.context.AppContext;
import com.mitanor.libs.bridge.JavascriptCallbackInterface;
import com.mitanor.utils.Utils;

import java.util.Stack;

public class MainActivity extends BaseActivity implements JavascriptCallbackInterface {

    private static final String TAG = "MainActivity";
    /**
     * Set at the end of onCreate and cleared in onDestroy, so getInstance returns null before
     * creation finishes and after destruction.
     */
    private static MainActivity instance = null;
    private boolean isDoubleBackPressed = false;
    private static final long CONST_MILLION = 1000000L;
    private static final long SPLASH_SCREEN_TIME_MIN = 3000 * CONST_MILLION;
    private static final boolean SPLASH_SCREEN_WAIT = false;
    private static final long DOUBLE_BACK_DURATION = 2000;
    /**
     * Created in prepareLoadingScreen; while it is still null, onBackPressed finishes the activity
     * at once.
     */
    private Handler handler;
    private Runnable showContentDef;
    private Runnable doubleBackVariableResetDef;
    private Toast toast;
    private Bundle mExtras;
    /**
     * URLs to return to, one pushed for each routed notification tap and popped by onBack.
     */
    private Stack<String> mNotificationBackStack = new Stack<>();

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the listener is already in place while the base class
        // is being created.
        mSystemListener = new BaseActivity.SystemListener() {
            @Override
            public void onInitialized() {
                initialLoad();
                prepareLoadingScreen();
                createSwipeEventListener();
                Utils.signInFirebase(MainActivity.this);
                processNotifyTapped(mExtras);
            }
        };
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        mExtras = getIntent().getExtras();

        if (mExtras != null && mExtras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }
        instance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void createSwipeEventListener() {

    }

    private void prepareLoadingScreen() {
        final long startTime = System.nanoTime();
        handler = new Handler();

        doubleBackVariableResetDef = new Runnable() {
            @Override
            public void run() {
                isDoubleBackPressed = false;
            }
        };
        showContentDef = new Runnable() {
            @Override
            public void run() {
                if (loadingImages != null) {
                    // The loading view's drawable must implement Animatable, or this cast fails.
                    Animatable animatable = (Animatable) loadingImages.getDrawable();
                    animatable.stop();
                    rootLayout.removeView(loadingImages);
                    loadingImages = null;
                }
                appView.getView().setVisibility(View.VISIBLE);
                getWindow().setBackgroundDrawable(null);
                AppContext.getInstance().setAppLoadingListener(null);
            }
        };
        AppContext.getInstance().setAppLoadingListener(new AppContext.AppLoadingListener() {
            @Override
            public void onAppLoaded() {
                // A zero delay still goes through the handler, so showContentDef runs later on the
                // handler's looper rather than inside onAppLoaded.
                long remainTime = 0;
                handler.postDelayed(showContentDef, remainTime);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (toast != null) {
            toast.cancel();
        }
        instance = null;
        // Removes pending runnables so neither the content reveal nor the flag reset runs after
        // destruction; handler is still null if initialization never ran.
        if (handler != null) {
            handler.removeCallbacks(showContentDef);
            handler.removeCallbacks(doubleBackVariableResetDef);
        }
        isDoubleBackPressed = false;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        // Extras of an intent delivered to the running activity get the same routing as the launch
        // extras.
        processNotifyTapped(intent.getExtras());
    }

    private void processNotifyTapped(Bundle data) {
        if (data == null) {
            return;
        }
        if (data.isEmpty()) {
            return;
        }

        for (String key : data.keySet()) {
            Object value = data.get(key);
            Log.d(TAG, "processNotifyTapped {" + key + " : " + value + "}");
        }


        // Missing fields fall back to empty strings, which leaves their URL segments empty.
        String notification_type = Utils.tryParse(data.get("notification_type"), "");
        String notification_id = Utils.tryParse(data.get("notification_id"), "");
        String room_id = Utils.tryParse(data.get("room_id"), "");
        String month = Utils.tryParse(data.get("month"), "");
        String year = Utils.tryParse(data.get("year"), "");


        int type = Utils.tryParse(notification_type, 0);
        if (type > 0) {
            mNotificationBackStack.push(appView.getUrl());
            String urlPath;
            switch (type) {
                case 1:
                    urlPath = "index.html#/_/notifications_detail/notifications_id_" + notification_id;
                    break;
                case 2:
                    urlPath = "index.html#/_/monthly_bills_total/" + room_id + "/" + month + "/" + year;
                    break;
                case 3:
                case 4:
                    urlPath = "index.html#/_/comments_edit/comment_id_" + notification_id;
                    break;
                default:
                    // A positive type outside 1 to 4 shows a toast and closes the activity instead
                    // of loading a page.
                    Toast.makeText(this, "Unrecognised notification type!", Toast.LENGTH_LONG).show();
                    finish();
                    return;
            }
            urlPath = "file:///android_asset/www/" + urlPath;

            appView.loadUrlIntoView(urlPath, false);
        }
    }

    @Override
    public void onBack(boolean isHome) {
        if (!mNotificationBackStack.empty()) {
            String url = mNotificationBackStack.pop();
            appView.loadUrlIntoView(url, false);
            return;
        }

        if (isHome) {
            onBackPressed();
        } else {
            appView.getEngine().evaluateJavascript("angular.element($(\"#page_child\")).scope().back_page_parent();", null);
        }
    }

    @Override
    public void onBackPressed() {
        if (handler == null) {
            finish();
            return;
        }
        if (isDoubleBackPressed) {
            finish();
        } else {
            toast = Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT);
            toast.show();
            isDoubleBackPressed = true;
            handler.postDelayed(doubleBackVariableResetDef, DOUBLE_BACK_DURATION);
        }
    }
}
