/*
 * Supplies a SaltoAccessKey on demand when lock opening needs one.
 */
package com.oblevex.justinmobile.sdk.ble;

import com.oblevex.justinmobile.sdk.model.SaltoAccessKey;

public interface IMasterDeviceManagerKeyRetriever {
    SaltoAccessKey retrieve();
}
