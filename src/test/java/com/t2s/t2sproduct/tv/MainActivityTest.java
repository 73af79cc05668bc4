/*
 * Checks the app's start. MainApplication's host must list two packages: React Native's core
 * package first, then the app's own package with its three native modules in order. MainActivity
 * must load the "MyTakeAway" component, keep the screen on, and run in sticky immersive full
 * screen. The full-screen flags must also come back after the activity is paused and resumed.
 */
package com.t2s.t2sproduct.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.WindowManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import jshost.ShadowReactActivityDelegate;

/**
 * The app's start. Creating the React instance loads native libraries the JVM can't load, so only
 * that step is replaced (jshost.ShadowReactActivityDelegate); the rest of MainApplication and MainActivity
 * runs as written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReactActivityDelegate.class)
public class MainActivityTest {

    @Test
    public void appStartsWithItsPackagesAndAFullScreenMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        // getPackages isn't public on the host, so it is called through reflection.
        List<ReactPackage> packages = ReflectionHelpers.callInstanceMethod(
                ((ReactApplication) app).getReactNativeHost(), "getPackages");
        assertEquals(2, packages.size());
        assertTrue(packages.get(0) instanceof MainReactPackage);
        List<String> names = new ArrayList<>();
        // A fresh context is enough to build the app package's modules and read their names in
        // creation order.
        for (NativeModule m : packages.get(1).createNativeModules(new ReactApplicationContext(app))) {
            names.add(m.getName());
        }
        assertEquals(List.of("SeikoPrinter", "FusionPrinter", "DeviceInformation"), names);

        // setup() runs the activity through create, start and resume. The shadow delegate stands
        // in only for the React instance.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The shadow records the component name the activity asks the delegate to load.
        assertEquals("MyTakeAway", ShadowReactActivityDelegate.loaded);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        int ui = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        assertEquals(ui, activity.getWindow().getDecorView().getSystemUiVisibility());
        // Clearing the flags and then pausing and resuming shows that the activity sets full
        // screen again on resume, not only once at creation.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE); // while away
        controller.pause().resume();
        assertEquals(ui, activity.getWindow().getDecorView().getSystemUiVisibility());
    }
}
