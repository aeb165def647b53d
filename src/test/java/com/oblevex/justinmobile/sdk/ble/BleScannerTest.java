package com.oblevex.justinmobile.sdk.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import com.mitanor.stubs.BluetoothHost;
import com.mitanor.stubs.SimulatedLock;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleScannerTest {
    private static final String FAR_ADDRESS = "D0:0D:00:00:01:02";

    /** Scans as LockOpeningManager does; returns the address found and the simulated ms taken. */
    private static String scan(Application app) throws Exception {
        AtomicReference<BluetoothDevice> found = new AtomicReference<>();
        long start = SystemClock.uptimeMillis();
        // The scan is limited to 10000 ms. The far lock is still taken at 5000 ms, inside that
        // limit.
        new BleScanner(app).startScan(10000, found::set);
        assertTrue("nothing found", BluetoothHost.runUntil(() -> found.get() != null));
        // Elapsed simulated time is rounded down to whole 500 ms steps, so 5230 ms reads as 5000.
        return found.get().getAddress() + " after " + (SystemClock.uptimeMillis() - start) / 500 * 500;
    }

    @Test
    public void choosesTheNearestLockWithinThePathLoss() throws Exception {
        Application app = BluetoothHost.setUp();
        // Path loss -8 - (-70) = 62, beyond the threshold of 50: taken only once the checks run out.
        SimulatedLock far = SimulatedLock.install("1", "102", "door", FAR_ADDRESS, -70);
        assertEquals(FAR_ADDRESS + " after 5000", scan(app));

        // Path loss 42: taken at the first check, ahead of the farther lock.
        SimulatedLock near = SimulatedLock.install("1", "101", "door");
        assertEquals(SimulatedLock.ADDRESS + " after 500", scan(app));
        // The locks are removed here because this class has no @After.
        far.remove();
        near.remove();
    }
}
