package com.mitanor.DiamondIsland.salto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.mitanor.DiamondIsland.BackgroundService;
import com.mitanor.DiamondIsland.R;
import com.mitanor.DiamondIsland.home.MainActivity;
import com.mitanor.stubs.BluetoothHost;
import com.mitanor.stubs.KeyBackendServer;
import com.mitanor.stubs.SimulatedLock;

import io.reactivex.disposables.Disposable;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Opens a door or elevator as its user does: starts the backend stand-in (unless
 * -Dmitanor.api.url names one) and the lock of -Dlock (default: the room's own), launches
 * MainActivity, plays the page's setUserInfo and openDoor/openElevator through the Api plug-in,
 * launches the SaltoActivity they start, presses its button and prints what the screen shows. Not a test: run it with
 * mvn -q test -Dtest=RunDoor [-Droom=101] [-DkeyType=door|elevator] [-Dlock=101]
 * [-Dmitanor.api.url=http://127.0.0.1:PORT/].
 */
@RunWith(RobolectricTestRunner.class)
public class RunDoor {
    @Test
    public void run() throws Exception {
        // Without -Droom the run plays room 101, the room whose lock the tests install.
        String room = System.getProperty("room", "101");
        String keyType = System.getProperty("keyType", "door");
        // A backend started by hand is used when -Dmitanor.api.url names it.
        KeyBackendServer backend = System.getProperty("mitanor.api.url") == null ? KeyBackendServer.start(0) : null;
        if (backend != null) {
            System.setProperty("mitanor.api.url", backend.url());
        }
        // Naming another room's lock plays a key the lock should refuse.
        String lockRoom = System.getProperty("lock", room);
        SimulatedLock lock = null;
        try {
            // The grants, the enabled adapter and the bound Bluetooth service are in place before
            // the lock and the activity start.
            Application app = BluetoothHost.setUp();
            lock = SimulatedLock.install("1", lockRoom, keyType);
            SaltoActivity salto = launch(app, room, keyType).get();
            System.out.println("== SaltoActivity for room " + room + "'s " + keyType + " key, the lock of room " + lockRoom);
            String shown = press(salto);
            System.out.println("  after pressing \""
                    + ((Button) salto.findViewById(R.id.button)).getText() + "\" the screen shows: " + shown);
        } finally {
            // Null when setUp or install threw.
            if (lock != null) {
                lock.remove();
            }
            if (backend != null) {
                backend.stop();
            }
        }
    }

    /**
     * Launches MainActivity as the host does, plays the page's setUserInfo then openDoor or
     * openElevator, and launches the SaltoActivity they started.
     */
    static ActivityController<SaltoActivity> launch(Application app, String room, String keyType) throws Exception {
        // Robolectric does not bind services by itself, so this service's binder is handed out by
        // hand.
        BackgroundService service = Robolectric.setupService(BackgroundService.class);
        // For its intent only: BluetoothHost binds BluetoothLeService to every other intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BackgroundService.class),
                new ComponentName(app, BackgroundService.class), service.onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the bind and the start-up posted to the main looper before the web view is read.
        shadowOf(Looper.getMainLooper()).idle();
        CordovaWebView appView = service.getAppView();
        CordovaPlugin api = appView.getPluginManager().getPlugin("Api");
        // One callback serves both calls; their answers are not read.
        CallbackContext callback = new CallbackContext("page", appView);
        api.execute("setUserInfo", new JSONArray().put(new JSONObject().put("user_id", "7")
                .put("cell_phone", "0912345678").put("token", "jwt").put("company_id", "1")), callback);
        // Any keyType other than "elevator" plays openDoor.
        api.execute("elevator".equals(keyType) ? "openElevator" : "openDoor",
                new JSONArray().put(new JSONObject().put("room_id", room)), callback);
        // The shadow only records the start, so SaltoActivity is built here from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SaltoActivity.class, intent).setup();
    }

    /**
     * Waits for the key fetch to end, presses the button and returns the toast it leads to.
     */
    static String press(SaltoActivity salto) throws InterruptedException {
        // Pressing waits until the press can use the fetched key, or the saved one after a failed
        // fetch.
        BluetoothHost.runUntil(() -> keyFetched(salto));
        salto.findViewById(R.id.button).performClick();
        // runUntil's result is ignored: if no toast comes in time, whatever getTextOfLatestToast
        // gives is returned.
        BluetoothHost.runUntil(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Whether the key fetch of onResume has ended: a key came, or the failure ended the
     * subscription.
     */
    static boolean keyFetched(SaltoActivity salto) {
        try {
            // Private fields read by name, so renaming them in SaltoActivity breaks this;
            // mDisposable must already be set or the cast call throws.
            return FieldUtils.readField(salto, "mElectricAccessKey", true) != null
                    || ((Disposable) FieldUtils.readField(salto, "mDisposable", true)).isDisposed();
        } catch (IllegalAccessException e) {
            // Forced access is asked, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
