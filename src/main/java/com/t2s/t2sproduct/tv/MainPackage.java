/*
 * MainApplication's host lists this package after the core React Native package. React Native asks
 * it for modules while building the React instance, passing the one application context that each
 * new module is given.
 */
package com.t2s.t2sproduct.tv;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.t2s.mytakeaway.printer.FusionPrinterModule;
import com.t2s.mytakeaway.printer.SeikoPrinterModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's own React Native package: the three native modules JavaScript calls by name.
 */
public class MainPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // New module objects are made on every call, each with the context passed in.
        return Arrays.<NativeModule>asList(
                new SeikoPrinterModule(reactContext),
                new FusionPrinterModule(reactContext),
                new DeviceInfoModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty list, because the package adds native modules only and no native UI components.
        return Collections.emptyList();
    }
}
