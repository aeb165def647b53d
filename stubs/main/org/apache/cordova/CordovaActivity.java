// Stand-in for the Cordova Android framework, written from this app's callers (BaseActivity, MainActivity, PopupActivity).
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that shows the web app in a Cordova web view, set up from res/xml/config.xml.
 */
public class CordovaActivity extends Activity {
    public static String TAG = "CordovaActivity";

    protected CordovaWebView appView;
    protected CordovaPreferences preferences = new CordovaPreferences();
    protected String launchUrl;
    protected boolean keepRunning = true;
    protected CordovaInterfaceImpl cordovaInterface;

    private final List<PluginEntry> pluginEntries = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadConfig();
        cordovaInterface = makeCordovaInterface();
    }

    /**
     * Reads the launch page, the preferences and the plug-in features of config.xml.
     */
    private void loadConfig() {
        XmlResourceParser xml = getResources().getXml(getResources().getIdentifier("config", "xml", getPackageName()));
        String feature = null;
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = xml.getName();
                if ("content".equals(name)) {
                    // Cordova keeps a src that already has a scheme as it is; this stub always
                    // puts the asset folder in front.
                    launchUrl = "file:///android_asset/www/" + xml.getAttributeValue(null, "src");
                } else if ("preference".equals(name)) {
                    preferences.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                } else if ("feature".equals(name)) {
                    feature = xml.getAttributeValue(null, "name");
                } else if ("param".equals(name) && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    pluginEntries.add(new PluginEntry(feature, xml.getAttributeValue(null, "value")));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new RuntimeException("Cannot read config.xml", e);
        } finally {
            xml.close();
        }
    }

    /**
     * Makes the web view over makeWebViewEngine(), shows it inside a FrameLayout as the content
     * view, and sets up its plug-ins.
     */
    protected void init() {
        appView = new CordovaWebViewImpl(makeWebViewEngine(), cordovaInterface, pluginEntries);
        FrameLayout root = new FrameLayout(this);
        root.addView(appView.getView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }
        appView.loadUrlIntoView(url, true);
    }

    protected CordovaWebViewEngine makeWebViewEngine() {
        return CordovaWebViewImpl.createEngine(this, preferences);
    }

    protected CordovaInterfaceImpl makeCordovaInterface() {
        return new CordovaInterfaceImpl(this);
    }

    /**
     * Hook for messages sent to the activity; none has an answer unless a subclass gives one.
     */
    public Object onMessage(String id, Object data) {
        // Cordova's activity finishes on "exit" and handles received errors; this stub answers
        // null to every message.
        return null;
    }
}
