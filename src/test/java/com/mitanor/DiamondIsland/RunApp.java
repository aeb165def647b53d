package com.mitanor.DiamondIsland;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mitanor.DiamondIsland.home.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches MainActivity as the host would (Robolectric does not bind services by
 * itself, so BackgroundService is made and bound here), plays the page's onAppStarted call, and
 * prints what the screen shows before and after it. Not a test: run it with -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    /**
     * Prints instead of asserting; read the output to see the view tree at each step.
     */
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackgroundService service = Robolectric.setupService(BackgroundService.class);
        // Bind requests for BackgroundService get this service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackgroundService.class), service.onBind(null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the launch posted to the main thread before printing.
        shadowOf(Looper.getMainLooper()).idle();
        CordovaWebView appView = service.getAppView();
        print("MainActivity launched", activity.getWindow().getDecorView(), appView);

        // The page's script calls the Api action onAppStarted once it has loaded.
        appView.getPluginManager().getPlugin("Api")
                .execute("onAppStarted", new JSONArray(), new CallbackContext("start", appView));
        shadowOf(Looper.getMainLooper()).idle();
        print("after the page's onAppStarted", activity.getWindow().getDecorView(), appView);
    }

    static void print(String title, View root, CordovaWebView appView) {
        System.out.println("== " + title + ": loaded URL " + appView.getUrl());
        printView(root, "  ");
    }

    /**
     * Prints depth first, with each child two spaces deeper than its parent.
     */
    private static void printView(View view, String indent) {
        // Any value other than VISIBLE or INVISIBLE is printed as gone.
        String visibility = view.getVisibility() == View.VISIBLE ? "visible"
                : view.getVisibility() == View.INVISIBLE ? "invisible" : "gone";
        // Only web views add their URL to the line.
        String detail = view instanceof WebView ? " url=" + ((WebView) view).getUrl() : "";
        System.out.println(indent + view.getClass().getSimpleName() + " (" + visibility + ")" + detail);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printView(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
