package com.mitanor.libs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mitanor.DiamondIsland.home.MainActivityTest;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshLayoutOnlyEnableAtTopTest {

    /** Drags down 300 dp from startDp below the top of the web view's layout, in small steps. */
    private static void drag(View web, float startDp) throws Exception {
        ViewGroup layout = (ViewGroup) web.getParent();
        // Touch points are in pixels: dp times the screen density.
        float dp = layout.getResources().getDisplayMetrics().density;
        long time = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, startDp * dp, 0));
        // 30 moves of 10 dp, 10 ms apart: 300 dp over 300 ms, then the release at 310 ms.
        for (int step = 1; step <= 30; step++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE,
                    100, (startDp + step * 10) * dp, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 310, MotionEvent.ACTION_UP,
                100, (startDp + 300) * dp, 0));
        // One simulated second lets the spinner's animation run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric's legacy graphics (the only mode on Linux Arm) steps view animations without
        // drawing, so it never calls the spinner's onAnimationEnd, which the refresh listener
        // hangs on; end the frame here as the display would.
        Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        onAnimationEnd.setAccessible(true);
        // The spinner is whichever of the two children is not the web view.
        View spinner = layout.getChildAt(0) == web ? layout.getChildAt(1) : layout.getChildAt(0);
        onAnimationEnd.invoke(spinner);
    }

    @Test
    public void onlyADragStartingWithin50dpOfTheTopRunsThePageRefresh() throws Exception {
        MainActivityTest.launch(null);
        View web = MainActivityTest.service.getAppView().getView();

        // A start 60 dp down is past the 50 dp limit, so no script runs and the layout stays
        // enabled.
        drag(web, 60);
        assertNull(shadowOf((WebView) web).getLastEvaluatedJavascript());
        assertTrue(((View) web.getParent()).isEnabled());

        // A start 40 dp down is within the limit, so the page's refresh script is evaluated.
        drag(web, 40);
        assertEquals("angular.element($(\"#page_child\")).scope().refesh();",
                shadowOf((WebView) web).getLastEvaluatedJavascript());
    }
}
