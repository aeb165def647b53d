/*
 * Robolectric tests of MainActivity together with BackgroundService, which holds the Cordova web
 * view; PopupActivityTest also uses the static helpers here. launch makes and binds the service
 * before building the activity and keeps it in the static service field, which back and lastScript
 * read. api plays one page call of the Api plug-in on another thread and waits for it. The tests
 * cover the loading screen, notification routing and its back stack, intents without extras or
 * with an unknown type, and the double back press that exits.
 */
package com.mitanor.DiamondIsland.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.mitanor.DiamondIsland.BackgroundService;
import com.mitanor.libs.ui.SwipeRefreshLayoutOnlyEnableAtTop;

import java.time.Duration;
import java.util.concurrent.FutureTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Base URL of the bundled web pages; every expected route starts with it.
     */
    public static final String WWW = "file:///android_asset/www/";
    /**
     * Script expected in the web view once back has no notification route left to pop.
     */
    static final String BACK_SCRIPT = "angular.element($(\"#page_child\")).scope().back_page_parent();";

    /** The service the last launch bound. */
    public static BackgroundService service;

    /** Launches MainActivity as the host does, with BackgroundService made and bound. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service, and its binder is then registered so the activity's
        // bindService receives this same instance.
        service = Robolectric.setupService(BackgroundService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackgroundService.class), service.onBind(null));
        // setup runs create, start and resume and makes the activity visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Idling delivers the bind result and any posted work before the caller inspects anything.
        idle();
        return controller;
    }

    public static Intent notification(String type) {
        // Every type gets the same ids, so routes differ only by type: id 7, room 12, month 5,
        // year 2020.
        return new Intent().putExtra("notification_type", type).putExtra("notification_id", "7")
                .putExtra("room_id", "12").putExtra("month", "5").putExtra("year", "2020");
    }

    /** Plays a page's call of the Api plug-in on a bridge thread, as the web view makes it. */
    public static void api(CordovaWebView appView, String action, JSONObject arg) throws Exception {
        CordovaPlugin plugin = appView.getPluginManager().getPlugin("Api");
        // A null argument sends an empty array; otherwise the object is the only element.
        JSONArray args = arg == null ? new JSONArray() : new JSONArray().put(arg);
        // execute runs off the main thread, as page calls do; get waits for it and rethrows any
        // failure.
        FutureTask<Boolean> call = new FutureTask<>(
                () -> plugin.execute(action, args, new CallbackContext(action, appView)));
        new Thread(call).start();
        // The result must be true, meaning the plug-in took the action; idling then runs whatever
        // it posted to the main thread.
        assertTrue(call.get());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(boolean isHome) throws Exception {
        // Sends the page's onBackPressed, with is_home telling whether the page is at its home.
        api(service.getAppView(), "onBackPressed", new JSONObject().put("is_home", isHome));
    }

    private static String lastScript() {
        // Reads the script most recently passed to evaluateJavascript on the service's web view.
        return shadowOf((WebView) service.getAppView().getView()).getLastEvaluatedJavascript();
    }

    @Test
    public void launchShowsLoadingUntilThePageReportsStarted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = launch(null).get();
        // launch must also start the service, not only bind it.
        assertEquals(BackgroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        CordovaWebView appView = service.getAppView();
        // The service's Cordova interface must point to the activity just launched.
        assertSame(activity, service.getCordovaInterface().getActivity());
        View web = appView.getView();
        assertTrue(web.getParent() instanceof SwipeRefreshLayoutOnlyEnableAtTop);
        assertTrue(((View) web.getParent()).isShown());
        assertEquals(WWW + "index.html", appView.getUrl());
        // The page stays invisible while the animated loading image, the second child of the
        // refresh layout's parent, is shown.
        assertEquals(View.INVISIBLE, web.getVisibility());
        ImageView loading = (ImageView) ((ViewGroup) web.getParent().getParent()).getChildAt(1);
        assertTrue(loading.isShown() && loading.getDrawable() instanceof Animatable);

        // Once the page reports it has started, the web view is shown and the loading image is
        // removed from its parent.
        api(appView, "onAppStarted", null);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertNull(loading.getParent());
    }

    @Test
    public void notificationRoutesArePoppedByBackBeforeThePageBackScript() throws Exception {
        // Each new notification intent pushes its route: bills for type 2, detail for type 1,
        // comment for type 4.
        ActivityController<MainActivity> controller = launch(notification("2"));
        String bills = WWW + "index.html#/_/monthly_bills_total/12/5/2020";
        String detail = WWW + "index.html#/_/notifications_detail/notifications_id_7";
        String comment = WWW + "index.html#/_/comments_edit/comment_id_7";
        assertEquals(bills, service.getAppView().getUrl());
        controller.newIntent(notification("1"));
        assertEquals(detail, service.getAppView().getUrl());
        controller.newIntent(notification("4"));
        assertEquals(comment, service.getAppView().getUrl());

        // Back pops the routes newest first, ending at the plain index page, without running the
        // back script.
        for (String previous : new String[] {detail, bills, WWW + "index.html"}) {
            back(false);
            assertEquals(previous, service.getAppView().getUrl());
            assertNotEquals(BACK_SCRIPT, lastScript());
        }
        // With no route left, back runs the page's own back script, and the activity stays open.
        back(false);
        assertEquals(BACK_SCRIPT, lastScript());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void noExtrasChangeNothingAndAnUnknownTypeFinishes() {
        ActivityController<MainActivity> controller = launch(null);
        // An intent without extras leaves the loaded page unchanged.
        controller.newIntent(new Intent());
        assertEquals(WWW + "index.html", service.getAppView().getUrl());
        assertFalse(controller.get().isFinishing());

        // The unknown type 9 shows a toast and finishes the activity.
        controller.newIntent(notification("9"));
        assertEquals("Unrecognised notification type!", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void backOnHomeExitsOnlyOnASecondPressWithinTwoSeconds() throws Exception {
        MainActivity activity = launch(null).get();
        // The first back on home only shows a hint toast.
        back(true);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // After 2000 ms the window has passed, so the next press counts as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        back(true);
        assertFalse(activity.isFinishing());
        // A press right after the previous one falls within the window and finishes the activity.
        back(true);
        assertTrue(activity.isFinishing());
    }
}
