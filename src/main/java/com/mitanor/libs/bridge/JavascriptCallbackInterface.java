/*
 * Lets the Api plugin tell the host activity about back presses.
 */
package com.mitanor.libs.bridge;

public interface JavascriptCallbackInterface {
    void onBack(boolean isHome);
}
