/*
 * Opens a Cordova screen for a tapped notification: it reads the notification extras, picks a page
 * route inside the bundled index.html from notification_type, and loads it. Without extras or with
 * an unknown type it closes at once. Back, from the system or from the page through onBack, closes
 * the popup.
 */
package com.mitanor.DiamondIsland;

import android.os.Bundle;
import android.widget.Toast;

import com.mitanor.libs.bridge.JavascriptCallbackInterface;
import com.mitanor.utils.Utils;

import org.apache.cordova.CordovaActivity;

public class PopupActivity extends CordovaActivity implements JavascriptCallbackInterface {
    private static String TAG = PopupActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
        } else {
            Utils.tryParse(extras.getString("brand_name"), "");
            Utils.tryParse(extras.getString("company_id"), "");

            String url;
            // Extras arrive as strings; a missing or unparsable value becomes the default passed
            // to Utils.tryParse, here 0.
            int notification_type = Utils.tryParse(extras.getString("notification_type"), 0);
            long notificationId = Utils.tryParse(extras.getString("notification_id"), 0);

            int room_id = Utils.tryParse(extras.getString("room_id"), 0);

            int month = Utils.tryParse(extras.getString("month"), 0);
            int year = Utils.tryParse(extras.getString("year"), 0);

            switch(notification_type)
            {
                case 1: // Announcements
                    url = "index.html#/_/notifications_detail/notifications_id_" + notificationId;
                    break;

                case 2: // Pay Bill
                    // Room 12 with month and year absent gives
                    // index.html#/_/monthly_bills_total/12/0/0.
                    url = "index.html#/_/monthly_bills_total/" + room_id + '/' + month + '/' + year;
                    break;

                case 3: // Manage complains
                // Types 3 and 4 open the same comment editing page.
                case 4:
                    url = "index.html#/_/comments_edit/comment_id_" + notificationId;
                    break;

                default:
                    Toast.makeText(this, "Unrecognised notification type!", Toast.LENGTH_LONG).show();
                    // Returns right after finish so no URL is loaded.
                    finish();
                    return;
            }

            String baseUrl = "file:///android_asset/www/";

            this.loadUrl(baseUrl + url);
        }
    }

    @Override
    public void onBack(boolean isHome) {
        onBackPressed();
    }

    /**
     * Closes the popup instead of stepping back through web history.
     */
    @Override
    public void onBackPressed() {
        // close the popup on back
        finish();
    }
}
