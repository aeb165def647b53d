package com.mitanor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.oblevex.justinmobile.sdk.ble.BluetoothLeService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the lock's jobs, which Robolectric does not do by itself: the permissions
 * granted, Bluetooth and location on, the Bluetooth service bound.
 */
public final class BluetoothHost {
    private BluetoothHost() {
    }

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Coarse location is granted too, as Android asks for it before a Bluetooth LE scan.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        // Binds only BluetoothLeService's component; RunDoor adds BackgroundService for its own
        // intent.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        return app;
    }

    /**
     * Runs the main looper in short steps of simulated time, with short real pauses for the
     * scanner's threads, until done holds or about 15 simulated seconds have passed. The lock's
     * advertising repeats, so the looper is never drained to empty.
     */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        // 750 steps of 20 ms make 15 simulated seconds, with at least 1.5 real seconds of pauses.
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked once more, so a done that holds just at the limit still counts.
        return done.getAsBoolean();
    }
}
