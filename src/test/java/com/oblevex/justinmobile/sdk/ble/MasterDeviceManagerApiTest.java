/*
 * Drives the lock-opening API end to end against a simulated Bluetooth host and a simulated lock.
 * Each callback is recorded as text, so a whole outcome compares as one list. Every test gets a
 * fresh host, installs a lock where needed and removes it afterwards. runUntil advances the
 * simulation until a success or failure arrives. The tests cover the three ways to start an
 * opening, host checks that fail before any lock is found, key checks, retry limits, a connection
 * the lock did not answer, and errors that end an opening at once.
 */
package com.oblevex.justinmobile.sdk.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.location.LocationManager;

import com.mitanor.stubs.BluetoothHost;
import com.mitanor.stubs.SimulatedLock;
import com.oblevex.justinmobile.sdk.exceptions.SaltoException;
import com.oblevex.justinmobile.sdk.model.SaltoAccessKey;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MasterDeviceManagerApiTest {
    /** The key the backend issues for company 1, room 101, door (rooms.properties). */
    private static final String KEY = "00020100" + "0172DF6DC46C5F1D96312D6E8A17F44A7DF3"
            + "021070C3E35AE6D3B5D066A9A7FDFFD9ACA9";
    /** The same image, signed with room 102's secret. */
    private static final String WRONG_SECRET_KEY = "00020100" + "0172DF6DC46C5F1D96312D6E8A17F44A7DF3"
            + "02109C36EDA7619ECA818FA06221D6F4FF13";

    private Application app;
    private SimulatedLock lock;

    /**
     * Each test gets a fresh simulated host and application.
     */
    @Before
    public void setUp() {
        app = BluetoothHost.setUp();
    }

    @After
    public void tearDown() {
        // Not every test installs a lock, so the field may still be null.
        if (lock != null) {
            lock.remove();
        }
    }

    /** Records what the caller is told, in order. */
    static class Outcome implements IMasterDeviceManagerResultCallback {
        /**
         * Callbacks are appended in the order they arrive.
         */
        final List<String> events = new ArrayList<>();

        @Override public void onSuccess(int authSuccessCodeValue) {
            events.add("success " + authSuccessCodeValue);
        }

        @Override public void onFailure(SaltoException e) {
            events.add("failure " + e.getErrorCode());
        }

        /**
         * A found report alone is not an outcome: done turns true only once a success or failure
         * is recorded, so await keeps running past discovery.
         */
        boolean done() {
            return events.stream().anyMatch(event -> !event.equals("found"));
        }
    }

    /**
     * Adds the discovery callback, so a test can see whether a found report came before the
     * result.
     */
    static class DiscoverOutcome extends Outcome implements IMasterDeviceManagerResultAndDiscoverCallback {
        @Override public void onPeripheralFound() {
            events.add("found");
        }
    }

    /**
     * Fails the test if the simulation stops without a success or failure.
     */
    private static <T extends Outcome> T await(T outcome) throws InterruptedException {
        assertTrue("no outcome", BluetoothHost.runUntil(outcome::done));
        return outcome;
    }

    /**
     * Uses a fresh API instance for each call.
     */
    private List<String> open(String key) throws Exception {
        return await(open(new MasterDeviceManagerApi(app), key)).events;
    }

    private static DiscoverOutcome open(MasterDeviceManagerApi api, String key) {
        DiscoverOutcome outcome = new DiscoverOutcome();
        api.startLockOpening(new SaltoAccessKey(key), outcome);
        return outcome;
    }

    private static BluetoothDevice lockDevice() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SimulatedLock.ADDRESS);
    }

    @Test
    public void opensTheLockThroughEachForm() throws Exception {
        lock = SimulatedLock.install("1", "101", "door");
        MasterDeviceManagerApi api = new MasterDeviceManagerApi(app);

        // With the discovery callback, found comes first, then success with code 2.
        assertEquals(List.of("found", "success 2"), await(open(api, KEY)).events);

        // The plain callback has no discovery hook, so only the result is recorded.
        Outcome plain = new Outcome();
        api.startLockOpening(new SaltoAccessKey(KEY), plain);
        assertEquals(List.of("success 2"), await(plain).events);

        DiscoverOutcome retrieved = new DiscoverOutcome();
        // The key can also come from a lambda; the events are the same.
        api.startLockOpening(() -> new SaltoAccessKey(KEY), retrieved);
        assertEquals(List.of("found", "success 2"), await(retrieved).events);
    }

    @Test
    public void failsWhenTheHostIsNotReady() throws Exception {
        // Each host condition is turned off, checked and restored before the next, so each code
        // has one cause: Bluetooth off gives 405, the coarse location permission denied gives 501,
        // and GPS off gives 502.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(List.of("failure 405"), open(KEY));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(List.of("failure 501"), open(KEY));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(List.of("failure 502"), open(KEY));
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // No lock in range.
        assertEquals(List.of("failure 410"), open(KEY));

        // Without the Bluetooth permission the constructor itself throws with code 404; the
        // AssertionError is reached only if construction succeeds.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH);
        try {
            new MasterDeviceManagerApi(app);
            throw new AssertionError("built without Bluetooth permissions");
        } catch (SaltoException e) {
            assertEquals(404, e.getErrorCode());
        }
    }

    @Test
    public void refusesABadKeyAWrongSecretAndASecondOpening() throws Exception {
        lock = SimulatedLock.install("1", "101", "door");
        // The key is checked once a lock is found; the failure cancels the pending found report.
        assertEquals(List.of("failure 402"), open("00020100" + "0172DF6DC46C5F1D96312D6E8A17F44A7DF3"));
        // A well-formed key signed with another room's secret gets as far as finding the lock,
        // then fails with 414.
        assertEquals(List.of("found", "failure 414"), open(WRONG_SECRET_KEY));

        // The first opening is still running when a second API instance starts another, and that
        // second one fails with 401.
        DiscoverOutcome first = open(new MasterDeviceManagerApi(app), KEY);
        assertEquals(List.of("failure 401"), await(open(new MasterDeviceManagerApi(app), KEY)).events);
        // The opening already running still gets its own result.
        assertEquals(List.of("found", "success 2"), await(first).events);
    }

    @Test
    public void givesUpAfterThreeTriesOnALockWithoutOneServiceOrOfAnotherProtocol() throws Exception {
        lock = SimulatedLock.install("1", "101", "door");
        // The lock also serves the Device Information Service.
        shadowOf(lockDevice()).setGattConnectionInterceptor(gatt -> {
            lock.onNewGattConnection(gatt);
            shadowOf(gatt).addDiscoverableService(new BluetoothGattService(
                    UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        });
        assertEquals(List.of("found", "failure 409"), open(KEY));
        assertEquals(3, shadowOf(lockDevice()).getBluetoothGatts().size());

        // With the plain lock back but reporting version 0200, the opening fails with 412 after
        // three more connections, since the device's connection list keeps the earlier three.
        shadowOf(lockDevice()).setGattConnectionInterceptor(lock);
        lock.setVersion("0200");
        assertEquals(List.of("found", "failure 412"), open(KEY));
        assertEquals(6, shadowOf(lockDevice()).getBluetoothGatts().size());
    }

    @Test
    public void aBadVersionReplyOrAFailedWriteEndsTheOpeningAtOnce() throws Exception {
        lock = SimulatedLock.install("1", "101", "door");
        // A version reply of another length ends the opening with 413.
        lock.setVersion("010000");
        assertEquals(List.of("found", "failure 413"), open(KEY));

        // With a valid version restored, the only fault is the characteristic write, and its
        // failure gives 400.
        lock.setVersion("0100");
        shadowOf(lockDevice()).setGattConnectionInterceptor(gatt -> {
            lock.onNewGattConnection(gatt);
            shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
        });
        assertEquals(List.of("found", "failure 400"), open(KEY));
    }

    @Test
    public void retriesAConnectionTheLockDidNotAnswer() throws Exception {
        lock = SimulatedLock.install("1", "101", "door");
        // With no interceptor the lock does not answer the first connection; once that attempt
        // exists, the lock is attached again, so the retry succeeds with two connections in all.
        shadowOf(lockDevice()).setGattConnectionInterceptor(null);
        DiscoverOutcome outcome = open(new MasterDeviceManagerApi(app), KEY);
        assertTrue(BluetoothHost.runUntil(() -> shadowOf(lockDevice()).getBluetoothGatts().size() == 1));
        shadowOf(lockDevice()).setGattConnectionInterceptor(lock);

        assertEquals(List.of("found", "success 2"), await(outcome).events);
        assertEquals(2, shadowOf(lockDevice()).getBluetoothGatts().size());
    }
}
