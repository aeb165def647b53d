/*
 * Runs the app's Cordova screen on top of BackgroundService: onCreate starts and binds the
 * service, and once the connection sets mBound, initialLoad sets up the web view. With caching on
 * and a web view held by the service, it takes that view over, re-pointing its context wrapper,
 * Cordova interface and every plugin to this activity and moving the old layout in. Otherwise it
 * builds a new web view, stores it in the service, wraps it in a pull-to-refresh layout with a
 * loading animation and loads the launch URL. onDestroy resets a cached view so the next activity
 * starts clean.
 */
package com.mitanor.DiamondIsland;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mitanor.DiamondIsland.app.App;
import com.mitanor.context.AppContext;
import com.mitanor.context.JsContext;
import com.mitanor.libs.ui.SwipeRefreshLayoutOnlyEnableAtTop;
import com.mitanor.utils.Utils;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.CoreAndroid;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;

public class BaseActivity extends CordovaActivity {
    private static final boolean CHECK_WEB_VIEW = false;

    // LOCAL DEFAULT URL
    private static final String DEFAULT_LAUNCH_URL = "file:///android_asset/www/index.html";
    // The minimum webview version
    private static final int MINIMUM_WEBVIEW_VERSION_CODE = 307112500;
    // on request update the Webview
    private static final int ACTIVITY_RESULT_WEBVIEW_UPDATE = 874;

    // Service
    boolean mBound = false;
    /**
     * Set in onServiceConnected; valid only while mBound is true.
     */
    BackgroundService mService;

    /**
     * True once initialLoad has adopted the service's web view; chooses between moving the old
     * layout in and building a new one.
     */
    boolean uiFromService = false;
    /**
     * Kept for initialLoad, which runs after the service connects, to restore the Cordova
     * interface state.
     */
    Bundle mSavedInstanceState;
    /**
     * Context the web view engine is built on; swapping its base context moves a reused web view
     * to a new activity.
     */
    MutableContextWrapper mMutableContextWrapper;

    /**
     * Notified from onServiceConnected once mService is available.
     */
    public interface SystemListener {
        void onInitialized();
    }

    protected SystemListener mSystemListener = null;

    public App getApp() {
        return (App)getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;

        startAndBindService();
    }

    /**
     * Starts the service so it outlives the binding, then binds so mConnection receives the
     * LocalBinder; BIND_AUTO_CREATE creates the service if the start has not done so yet.
     */
    private void startAndBindService() {
        AppContext.getInstance().init(this);

        // Start our background service
        BackgroundService.start(this);

        Intent intent = new Intent(this, BackgroundService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    protected ImageView loadingImages;
    protected FrameLayout rootLayout;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Returning from the store page opened by gotoPlayStoreWebView starts and binds the
            // service again.
            case ACTIVITY_RESULT_WEBVIEW_UPDATE:
                startAndBindService();
                break;
        }
    }

    private void showWebViewNotFoundDialog(String title){
        Log.e(TAG, "Android System WebView is not found");
        AlertDialog.Builder dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            dialog = new AlertDialog.Builder(this);
        }
        dialog
                .setTitle(title)
                .setCancelable(false)
                .setMessage("Application require latest WebView component to work, please install it from Google Play store")
                .setPositiveButton("Play Store",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                gotoPlayStoreWebView();
                            }

                        }
                ).setNegativeButton("Quit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }

                }
        ).setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void gotoPlayStoreWebView() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=com.google.android.webview"));
        // The request code lets onActivityResult react when the user comes back.
        startActivityForResult(i, ACTIVITY_RESULT_WEBVIEW_UPDATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persists web view cookies when leaving the screen; API 21 and later flush CookieManager,
        // older versions use CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public void onDestroy() {
        // Before super.onDestroy, the cached web view is emptied and sent back to the local start
        // page, so an activity that reuses it later starts fresh.
        if (mUseCachingView && appView != null) {
            SystemWebView webView = (SystemWebView) appView.getView();
            webView.clearCache(true);
            webView.clearHistory();

            // Reset the webview to the start page
            webView.loadUrl(DEFAULT_LAUNCH_URL);
        }

        super.onDestroy();

        // With a cached view, the CoreAndroid plugin is told of the destroy directly and the
        // engine's receiver is unregistered; initialLoad registers it again when the view is
        // reused.
        if (appView != null && mUseCachingView) {
            // send destroy event to CoreAndroid plugin
            CoreAndroid plugin = (CoreAndroid) appView.getPluginManager().getPlugin("CoreAndroid");
            if (plugin != null) {
                plugin.onDestroy();
            }

            // unbind webview receiver
            appView.getEngine().unregisterReceiver();
        }
    }

    @Override
    protected CordovaWebViewEngine makeWebViewEngine() {
        // Built on the mutable wrapper rather than the activity, so the engine's context can later
        // be re-pointed; mMutableContextWrapper must be set before init creates the engine, as
        // initialLoad does.
        return CordovaWebViewImpl.createEngine(mMutableContextWrapper, preferences);
    }

    @Override
    protected CordovaInterfaceImpl makeCordovaInterface() {
        // Forwards plugin messages to this activity's onMessage.
        return new CordovaInterfaceImpl(this) {
            @Override
            public Object onMessage(String id, Object data) {
                return BaseActivity.this.onMessage(id, data);
            }
        };
    }

    protected void initialLoad() {
        // Does nothing until the service connection has set mBound.
        if (mBound) {
            // Reuse is tried only with caching on; the service's fields may still be null if no
            // activity has stored a web view yet.
            if (mService != null && mUseCachingView) {
                mMutableContextWrapper = mService.getMutableContextWrapper();
                cordovaInterface = (CordovaInterfaceImpl) mService.getCordovaInterface();
                appView = mService.getAppView();
                if (mSavedInstanceState != null) {
                    cordovaInterface.restoreInstanceState(mSavedInstanceState);
                }
            }

            if (appView != null && cordovaInterface != null) {
                uiFromService = true;

                // Re-points the engine's context from the old activity to this one.
                mMutableContextWrapper.setBaseContext(this);

                cordovaInterface.updateActivity(this);

                // Point every plugin at this activity
                PluginManager pluginManager = appView.getPluginManager();
                // Each plugin keeps its own cordova reference, so every one is updated; otherwise
                // it would keep calling the old activity.
                for (PluginEntry entry : pluginManager.getPluginEntries()) {
                    if (entry.service != null) {
                        CordovaPlugin plugin = pluginManager.getPlugin(entry.service);
                        if (plugin != null) {
                            plugin.cordova.updateActivity(this);
                        }
                    }
                }

                // Initialize plugins
                CoreAndroid plugin = (CoreAndroid) pluginManager.getPlugin("CoreAndroid");
                if (plugin != null) {
                    plugin.cordova.updateActivity(this);
                    // CoreAndroid is initialized again so it works against this activity.
                    plugin.pluginInitialize();
                }

                // bind webview receiver
                appView.getEngine().registerReceiver();
            } else {
                // The wrapper must exist before init, since makeWebViewEngine reads it.
                mMutableContextWrapper = new MutableContextWrapper(this);
                cordovaInterface = makeCordovaInterface();
                if (mSavedInstanceState != null) {
                    cordovaInterface.restoreInstanceState(mSavedInstanceState);
                }
                init();

                // Stored in the service so a later activity can reuse them.
                mService.setMutableContextWrapper(mMutableContextWrapper);
                mService.setCordovaInterface(cordovaInterface);
                mService.setAppView(appView);

                // Add JS interface, inject context (before any loading)
                try {
                    SystemWebView webView = (SystemWebView) appView.getView();
                    // Added before any URL loads, so the page can see the MITANOR_NativeJs object
                    // from the start.
                    webView.addJavascriptInterface(new JsContext(), "MITANOR_NativeJs");
                } catch (Exception ex) {
                    Log.e("SystemWebView", ex.toString());
                }
            }

            // Defaults to true when the preference is absent.
            keepRunning = preferences.getBoolean("KeepRunning", true);

            // If we reused a webview via the cordovaInterface, we have to remove it
            if (uiFromService) {
                // When the view was laid out by setupLayout, parent is the swipe layout and
                // container is the root frame; removing the root frame from its old parent lets it
                // become this activity's content view. A failure there is ignored.
                View webView = appView.getView();
                ViewParent parent = webView.getParent();
                ViewParent container = parent.getParent();
                try {
                    ViewGroup containerParent = (ViewGroup) container.getParent();
                    containerParent.removeAllViews();
                } catch (Exception ex) { }

                setContentView((View) container);

                // Clears the window background one second after the reused layout is shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity.this.getWindow().setBackgroundDrawable(null);
                    }
                }, 1000);
            } else {
                setupLayout();
                setupLogoAnimation();
                // The view stays hidden while the launch URL loads and the loading animation runs.
                appView.getView().setVisibility(View.INVISIBLE);

                appView.loadUrlIntoView(launchUrl, true);

                Animatable loading = (Animatable) loadingImages.getDrawable();
                loading.start();
            }
        }
    }

    private SwipeRefreshLayout swipeRefreshLayout;

    private void setupLayout() {
        // Moves the web view out of the Cordova frame into a swipe-to-refresh layout that fills
        // the same frame; rootLayout is kept for setupLogoAnimation.
        rootLayout = (FrameLayout) appView.getView().getParent();
        rootLayout.removeView(appView.getView());

        swipeRefreshLayout = new SwipeRefreshLayoutOnlyEnableAtTop(this);

        swipeRefreshLayout.addView(appView.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the spinner at once and leaves the reload to the page, calling refesh() on
                // the angular scope of the #page_child element.
                swipeRefreshLayout.setRefreshing(false);
                appView.getEngine().evaluateJavascript("angular.element($(\"#page_child\")).scope().refesh();", null);
            }
        });
        rootLayout.addView(swipeRefreshLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Must run after setupLayout, which sets rootLayout. The animated logo sits centred 50 dp
     * above the bottom, and because it is added after the swipe layout it draws on top of it.
     */
    private void setupLogoAnimation() {
        AnimatedVectorDrawableCompat avd = AnimatedVectorDrawableCompat.create(this, R.drawable.ic_loading_anim);
        loadingImages = new ImageView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = Utils.dpToPx(50);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        loadingImages.setLayoutParams(params);

        //enable logo animation
        loadingImages.setImageDrawable(avd);

        //add this to rootlayout
        rootLayout.addView(loadingImages);
    }

    int downX;
    int upX;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to BackgroundService, cast the IBinder and get the service instance
            BackgroundService.LocalBinder binder = (BackgroundService.LocalBinder) service;
            // The cast holds because the service returns its LocalBinder and runs in this process.
            mService = binder.getService();
            mBound = true;

            if (mSystemListener != null) {
                mSystemListener.onInitialized();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Called only if the service's process goes away; mService keeps its old value.
            mBound = false;
        }
    };

    SharedPreferences sharedPreferences;
    boolean mUseCachingView = false;

    /**
     * Unbinds when leaving the screen, but the service keeps running because it was also started.
     * Binding happens again only in onCreate or after the web view update result.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    String urlToLoad;
}
