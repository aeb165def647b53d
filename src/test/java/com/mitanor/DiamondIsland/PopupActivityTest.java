/*
 * Robolectric tests of PopupActivity using the notification extras built by
 * MainActivityTest.notification. Each known type, 1 to 3, must load its route under the bundled
 * www folder and close on back. No extras, or the unknown type 9, must finish the activity, the
 * latter with a toast.
 */
package com.mitanor.DiamondIsland;

import static com.mitanor.DiamondIsland.home.MainActivityTest.WWW;
import static com.mitanor.DiamondIsland.home.MainActivityTest.notification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {

    private static PopupActivity open(Intent intent) {
        // setup runs create, start and resume, so the route is already loaded when the checks run.
        return Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
    }

    @Test
    public void popupLoadsEachTypesRouteAndBackClosesIt() {
        // Each entry pairs a type with the route its extras give: notification id 7, room 12,
        // month 5, year 2020.
        String[][] routes = {
                {"1", "index.html#/_/notifications_detail/notifications_id_7"},
                {"2", "index.html#/_/monthly_bills_total/12/5/2020"},
                {"3", "index.html#/_/comments_edit/comment_id_7"}};
        for (String[] route : routes) {
            PopupActivity popup = open(notification(route[0]));
            // The web view is the first child of the first view inside the activity's content
            // frame.
            ViewGroup root = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(WWW + route[1], ((WebView) root.getChildAt(0)).getUrl());
            // onBack(false) is the non-home back, and it must finish the popup.
            popup.onBack(false);
            assertTrue(popup.isFinishing());
        }
    }

    @Test
    public void noExtrasOrAnUnknownTypeFinishes() {
        assertTrue(open(new Intent()).isFinishing());
        assertTrue(open(notification("9")).isFinishing());
        // Only the latest toast is read, so this checks the unknown type; the no-extras case is
        // checked only by the activity finishing.
        assertEquals("Unrecognised notification type!", ShadowToast.getTextOfLatestToast());
    }
}
