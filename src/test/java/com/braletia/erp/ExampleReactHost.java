package com.braletia.erp;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.facebook.soloader.SoLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays React Native's part, and no more, on Robolectric: a ReactApplicationContext whose
 * JavaScript side only records the events native code emits, a resumed activity, the native
 * modules built from MainApplication's own package list, and activity results handed on as
 * ReactActivity does.
 */
public class ExampleReactHost {
    /** Each emit(name, data) that reached the JavaScript side. */
    public final List<Object[]> events = new ArrayList<>();
    public final ReactApplicationContext context;
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final List<NativeModule> modules = new ArrayList<>();

    public ExampleReactHost() throws Exception {
        SoLoader.setInTestMode();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        context = new ReactApplicationContext(app);
        final Object emitter = proxy(RCTDeviceEventEmitter.class, (p, m, args) -> events.add(args));
        final Object queues = proxy(ReactQueueConfiguration.class, (p, m, args) -> null);
        context.initializeWithInstance((CatalystInstance) proxy(CatalystInstance.class, (p, m, args) ->
                m.getName().equals("getJSModule") ? emitter
                        : m.getName().equals("getReactQueueConfiguration") ? queues : null));
        context.onHostResume(activity);
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        for (Object reactPackage : (List<?>) getPackages.invoke(app.getReactNativeHost())) {
            if (reactPackage instanceof VTNativeToolPackage) {
                modules.addAll(((ReactPackage) reactPackage).createNativeModules(context));
            }
        }
    }

    public VTNativeToolModule module() {
        return (VTNativeToolModule) modules.get(0);
    }

    /** Hands an activity result to the native modules, as ReactActivity does. */
    public void result(int requestCode, int resultCode, Intent data) {
        context.onActivityResult(activity, requestCode, resultCode, data);
    }

    /** A JavaScript callback that records the arguments of each call. */
    public static Callback callback(final List<Object[]> calls) {
        return args -> calls.add(args);
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
