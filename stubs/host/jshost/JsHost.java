/*
 * Stand-in for React Native's JavaScript host: it plays JavaScript's part for the app's native modules on the
 * JVM. It is the ReactApplicationContext the modules get, records the events they emit to JavaScript, and
 * gives promises and callbacks that record how they settle. No JavaScript runs.
 */
package jshost;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.ReactPackage;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class JsHost extends ReactApplicationContext {

    /** Events emitted through RCTDeviceEventEmitter, as "name: params". */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private List<NativeModule> modules;

    public JsHost(Context base) {
        super(base);
    }

    /** Takes the modules from the app's own package, as React Native does when the app starts. */
    public JsHost load(ReactPackage appPackage) {
        modules = appPackage.createNativeModules(this);
        return this;
    }

    /** The module JavaScript reaches under this name. */
    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        for (NativeModule module : modules) {
            if (module.getName().equals(name)) return (T) module;
        }
        throw new IllegalArgumentException("No native module " + name);
    }

    /** The activity React Native's host runs in becomes the modules' current activity. */
    public void resume(Activity activity) {
        onHostResume(activity);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return super.getJSModule(jsInterface);
        }
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface}, (proxy, method, args) -> {
            if ("emit".equals(method.getName())) events.add(args[0] + ": " + args[1]);
            return null;
        });
    }

    /** A JavaScript promise: its outcome is "resolve: value" or "reject: code: message". */
    public static class JsPromise implements Promise {
        private final CountDownLatch settled = new CountDownLatch(1);
        private volatile String outcome;

        private void settle(String result) {
            // A promise settles once; later calls change nothing, as in JavaScript.
            synchronized (this) {
                if (outcome != null) return;
                outcome = result;
            }
            settled.countDown();
        }

        /** Waits for the promise to settle and gives its outcome, or null if it never does. */
        public String await(long millis) throws InterruptedException {
            settled.await(millis, TimeUnit.MILLISECONDS);
            return outcome;
        }

        @Override public void resolve(Object value) { settle("resolve: " + value); }
        @Override public void reject(String code, String message) { settle("reject: " + code + ": " + message); }
        @Override public void reject(String code, Throwable e) { settle("reject: " + code + ": " + e.getMessage()); }
        @Override public void reject(String code, String message, Throwable e) { reject(code, message); }
        @Override public void reject(Throwable e) { reject("Error", e); }
        @Override public void reject(Throwable e, WritableMap userInfo) { reject("Error", e); }
        @Override public void reject(String code, WritableMap userInfo) { reject(code, (String) null); }
        @Override public void reject(String code, Throwable e, WritableMap userInfo) { reject(code, e); }
        @Override public void reject(String code, String message, WritableMap userInfo) { reject(code, message); }
        @Override public void reject(String code, String message, Throwable e, WritableMap userInfo) { reject(code, message); }
        @Override public void reject(String message) { reject("Error", message); }
    }

    /** A JavaScript callback: records the arguments of its call. */
    public static class JsCallback implements Callback {
        public volatile Object[] args;

        @Override
        public void invoke(Object... args) {
            this.args = args;
        }
    }
}
