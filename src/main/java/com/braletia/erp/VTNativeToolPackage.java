/*
 * Registers VTNativeToolModule with React Native, built around the given context, and no view
 * managers.
 */
package com.braletia.erp;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Hands VTNativeToolModule to React Native; it has no views.
 */
public class VTNativeToolPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module on each call; the tests expect this to be the only module the package
        // gives.
        return Collections.<NativeModule>singletonList(new VTNativeToolModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
