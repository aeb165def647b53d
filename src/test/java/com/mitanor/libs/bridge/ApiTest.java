/*
 * Runs the Api Cordova plug-in as the page would. launch builds BackgroundService, registers its
 * binder for bindService, starts MainActivity and idles the main looper, then takes the service's
 * CordovaWebView, whose plugin manager holds Api. call() wraps the JSON in a one-element array
 * (empty when null), asserts that execute accepted the action and idles the looper so queued UI
 * work runs before the checks. The tests check what each action leaves behind: stored user data,
 * view visibility, toasts, started intents, cookie values, and the error callback when the
 * argument is missing.
 */
package com.mitanor.libs.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.mitanor.DiamondIsland.BackgroundService;
import com.mitanor.DiamondIsland.app.App;
import com.mitanor.DiamondIsland.home.MainActivity;
import com.mitanor.DiamondIsland.salto.SaltoActivity;

import java.lang.reflect.Field;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the page's script: the Api plug-in made by the host's plugin manager from config.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private Application app;
    private MainActivity activity;
    private CordovaWebView appView;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        BackgroundService service = Robolectric.setupService(BackgroundService.class);
        // Registered before MainActivity is built, so the activity's bind reaches this service
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackgroundService.class), service.onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets queued main-thread work, such as bind callbacks, run before the app view is read.
        shadowOf(Looper.getMainLooper()).idle();
        appView = service.getAppView();
    }

    private CallbackContext call(String action, String json) throws Exception {
        // A null json gives an empty array, which the missing-argument test relies on.
        JSONArray args = json == null ? new JSONArray() : new JSONArray().put(new JSONObject(json));
        CallbackContext callback = new CallbackContext(action, appView);
        // The action is the assertion message, so a failure names the action that was refused.
        assertTrue(action, appView.getPluginManager().getPlugin("Api").execute(action, args, callback));
        shadowOf(Looper.getMainLooper()).idle();
        return callback;
    }

    @Test
    public void setUserInfoStoresTokenCompanyAndUserInTheAppSingletons() throws Exception {
        assertTrue(call("setUserInfo", "{user_id:'7', cell_phone:'555', token:'jwt', company_id:'1'}").isSuccess());

        Api injected = new Api();
        ((App) app).getAppComponent().inject(injected);
        assertEquals("1", injected.mServicesContext.getCompanyId());
        assertEquals("555", injected.mUserContext.getUser().getCellPhone());
        // mJWT is private, so it is read by reflection.
        Field jwt = injected.mServicesContext.getClass().getDeclaredField("mJWT");
        jwt.setAccessible(true);
        assertEquals("jwt", jwt.get(injected.mServicesContext));

        // The plug-in's client answers a 401 by retrying with the token.
        Response unauthorized = new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(401).message("Unauthorized").build();
        Api plugin = (Api) appView.getPluginManager().getPlugin("Api");
        // Given a 401 answer, the authenticator's retry request carries the stored token, "jwt",
        // as its Authorization header.
        assertEquals("jwt", plugin.mOkHttpClient.authenticator().authenticate(null, unauthorized).header("Authorization"));
    }

    @Test
    public void onAppStartedRevealsTheWebView() throws Exception {
        // Hidden until the page reports it has started.
        assertFalse(appView.getView().getVisibility() == View.VISIBLE);
        call("onAppStarted", null);
        assertEquals(View.VISIBLE, appView.getView().getVisibility());
    }

    @Test
    public void onBackPressedOnHomeAsksForASecondPress() throws Exception {
        assertTrue(call("onBackPressed", "{is_home:true}").isSuccess());
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // A first back press on the home page only shows the toast; the activity keeps running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void openUriStartsAViewIntent() throws Exception {
        call("openURI", "{uri:'https://example.com/terms'}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/terms"), intent.getData());
    }

    @Test
    public void getCookieAnswersTheValueSetCookieStored() throws Exception {
        call("setCookie", "{key:'lang', value:'en', expire:'3600'}");
        // The cookie's value comes back as the callback's result; the expiry is passed as text.
        assertEquals("en", call("getCookie", "{key:'lang'}").getResult());
    }

    @Test
    public void openDoorAndOpenElevatorStartSaltoActivityWithRoomAndKeyType() throws Exception {
        String[][] cases = {{"openDoor", "door"}, {"openElevator", "elevator"}};
        for (String[] actionAndType : cases) {
            call(actionAndType[0], "{room_id:'101'}");
            // getNextStartedActivity consumes the intent, so each loop pass sees only the one its
            // own action started.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(SaltoActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("101", intent.getStringExtra(SaltoActivity.BUNDLE_ROOM_ID));
            assertEquals(actionAndType[1], intent.getStringExtra(SaltoActivity.BUNDLE_KEY_TYPE));
        }
    }

    @Test
    public void unknownActionReturnsFalse() throws Exception {
        // Called directly rather than through call(), which would fail on the false return.
        assertFalse(appView.getPluginManager().getPlugin("Api")
                .execute("noSuchAction", new JSONArray(), new CallbackContext("x", appView)));
    }

    @Test
    public void missingArgumentGivesTheErrorCallback() throws Exception {
        // Every action that takes an argument is called with an empty array.
        String[] actions = {"setUserInfo", "onBackPressed", "openURI", "setCookie", "getCookie",
                "openElevator", "openDoor"};
        for (String action : actions) {
            CallbackContext callback = call(action, null);
            assertFalse(action, callback.isSuccess());
            // Each failure reports err 0 in a JSON result.
            assertEquals(action, 0, ((JSONObject) callback.getResult()).getInt("err"));
        }
        // None of the actions that start activities started one without its argument.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
