package com.mitanor.DiamondIsland.salto;

import static com.mitanor.DiamondIsland.salto.RunDoor.launch;
import static com.mitanor.DiamondIsland.salto.RunDoor.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import java.net.InetAddress;
import java.net.ServerSocket;

import com.mitanor.DiamondIsland.R;
import com.mitanor.domain.model.ElectricAccessKey;
import com.mitanor.stubs.BluetoothHost;
import com.mitanor.stubs.KeyBackendServer;
import com.mitanor.stubs.SimulatedLock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * SaltoActivity started by the page's openDoor after setUserInfo, against the backend stand-in
 * and the lock of room 101's door.
 */
@RunWith(RobolectricTestRunner.class)
public class SaltoActivityTest {
    private KeyBackendServer backend;
    private SimulatedLock lock;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; its url() is set as the property before any
        // activity is launched.
        backend = KeyBackendServer.start(0);
        System.setProperty("mitanor.api.url", backend.url());
        app = BluetoothHost.setUp();
        // The lock for room 101's door; the tests asking for another room or type expect it to
        // refuse or to be replaced.
        lock = SimulatedLock.install("1", "101", "door");
    }

    @After
    public void tearDown() {
        lock.remove();
        backend.stop();
        // Cleared so no later test reaches this test's stopped backend through a leftover
        // property.
        System.clearProperty("mitanor.api.url");
    }

    @Test
    public void opensTheDoorWithTheRoomsKeyFromTheBackend() throws Exception {
        assertEquals("Access granted", press(launch(app, "101", "door").get()));
    }

    @Test
    public void openElevatorOpensTheElevatorsLock() throws Exception {
        // The door lock is removed first so only the elevator lock is installed during this test.
        lock.remove();
        lock = SimulatedLock.install("1", "101", "elevator");
        SaltoActivity salto = launch(app, "101", "elevator").get();
        // The button's label shows the elevator key type reached the activity through the intent
        // started by openElevator.
        assertEquals("Open Elevator", ((Button) salto.findViewById(R.id.button)).getText());
        assertEquals("Access granted", press(salto));
    }

    @Test
    public void theLockRejectsAnotherRoomsKey() throws Exception {
        // The backend hands out room 102's key, but the lock belongs to room 101, so the press
        // ends in a rejection.
        assertEquals("Access rejected", press(launch(app, "102", "door").get()));
    }

    @Test
    public void withTheBackendDownAndNoKeySavedTheKeyIsInvalid() throws Exception {
        // Stopped before launch, so the key fetch fails and nothing has been saved yet in this
        // fresh setup.
        backend.stop();
        assertEquals("Key data invalid", press(launch(app, "101", "door").get()));
    }

    @Test
    public void theKeySavedOnPauseOpensTheDoorWhenTheBackendIsDown() throws Exception {
        ActivityController<SaltoActivity> first = launch(app, "101", "door");
        // Waits until the first activity holds a key (or its fetch ended), so the pause below has
        // a key to save.
        assertTrue(BluetoothHost.runUntil(() -> RunDoor.keyFetched(first.get())));
        first.pause().stop().destroy();
        backend.stop();
        // Reusing the first intent asks for the same room and key type; with the backend down,
        // only the key saved on pause can open the door.
        SaltoActivity again = Robolectric.buildActivity(SaltoActivity.class, first.getIntent()).setup().get();
        assertEquals("Access granted", press(again));
    }

    @Test
    public void bluetoothIsOnWhileTheScreenShowsAndAsItWasAfterwards() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ActivityController<SaltoActivity> salto = launch(app, "101", "door");
        salto.pause();
        // Bluetooth was on before launch, so pausing leaves it on.
        assertTrue(adapter.isEnabled());
        shadowOf(adapter).setEnabled(false);
        // Bluetooth is switched off behind the activity's back; resume must turn it on again and
        // the next pause must restore it to off.
        salto.resume();
        assertTrue(adapter.isEnabled());
        salto.pause();
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void leavingBeforeTheKeyArrivesKeepsTheSavedKey() throws Exception {
        // A backend that takes the request and never answers.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The socket with a backlog of 1 accepts the connection but never reads or answers, so
            // the fetch stays pending; the try block closes it afterwards.
            System.setProperty("mitanor.api.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            ActivityController<SaltoActivity> salto = launch(app, "101", "door");
            // A key saved by hand while the fetch is pending; the pause must not clear it.
            salto.get().mElectricAccessKeyRepo.saveElectricAccessKeyByType("door", new ElectricAccessKey());
            salto.pause();
            assertNotNull(salto.get().mElectricAccessKeyRepo.getElectricAccessKeyByType("door"));
        }
    }

    @Test
    public void showsTheLocksError() throws Exception {
        lock.remove();
        // With no lock present, the press ends in the lock's timeout error.
        assertEquals("Error: Timeout reached", press(launch(app, "101", "door").get()));
    }

    @Test
    public void aRefusedLocationPermissionShowsTheDialogAndCloses() throws Exception {
        // Denied before launch, so the activity asks for it and keeps the button disabled
        // meanwhile.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        SaltoActivity salto = launch(app, "101", "door").get();
        assertFalse(salto.findViewById(R.id.button).isEnabled());
        ShadowActivity.PermissionsRequest request = shadowOf(salto).getLastRequestedPermission();
        // Answers the activity's own request code with a denial, as the system would.
        salto.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the dialog's click run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(salto.isFinishing());
    }
}
