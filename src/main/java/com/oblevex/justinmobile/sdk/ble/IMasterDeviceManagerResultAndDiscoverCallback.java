/*
 * Result callback that also reports when a peripheral has been found.
 */
package com.oblevex.justinmobile.sdk.ble;

public interface IMasterDeviceManagerResultAndDiscoverCallback extends IMasterDeviceManagerResultCallback {
    void onPeripheralFound();
}
