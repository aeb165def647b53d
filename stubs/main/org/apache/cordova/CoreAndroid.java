// Stand-in for the Cordova Android framework, written from this app's callers (BaseActivity).
package org.apache.cordova;

/**
 * The core plug-in config.xml names; BaseActivity moves it between activities and tells it of
 * destroy through the CordovaPlugin hooks.
 */
public class CoreAndroid extends CordovaPlugin {
}
