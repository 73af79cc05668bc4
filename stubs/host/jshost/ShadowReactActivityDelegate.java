/*
 * Stand-in for React Native's instance creation (a host part): Robolectric shadow of ReactActivityDelegate.loadApp,
 * which would load React Native's native libraries (JSC/Hermes) that the JVM can't load. It records the JavaScript
 * component the activity asked for; everything else of the activity runs as written.
 */
package jshost;

import com.facebook.react.ReactActivityDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReactActivityDelegate.class)
public class ShadowReactActivityDelegate {

    /** The component the activity asked React Native to run. */
    public static String loaded;

    @Implementation
    protected void loadApp(String appKey) {
        loaded = appKey;
    }
}
