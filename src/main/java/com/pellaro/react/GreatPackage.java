/*
 * Registers the app's native modules and view managers with React Native and keeps the context
 * from module creation in a static field. Code that has no context can then fetch it or emit
 * JavaScript events through it. Before createNativeModules has run, getReactApplicationContext
 * returns null and sendEvent drops events instead of queueing them.
 */
package com.pellaro.react;

import androidx.annotation.Nullable;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.pellaro.NativeApi;
import com.pellaro.utils.advert.AdBannerViewManager;
import com.pellaro.utils.advert.AdFeedViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GreatPackage implements ReactPackage {

    /**
     * Static, so it is shared by every instance of the package and holds the context from the
     * latest createNativeModules call.
     */
    private static ReactApplicationContext reactApplicationContext = null;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();

        GreatPackage.reactApplicationContext = reactContext;

        modules.add(new NativeApi(GreatPackage.reactApplicationContext));
        modules.add(new ApkDownloader(GreatPackage.reactApplicationContext));
        modules.add(new GreatImModule(GreatPackage.reactApplicationContext));

        return modules;
    }

    public static ReactApplicationContext getReactApplicationContext() {
        return GreatPackage.reactApplicationContext;
    }

    /**
     * params may be null and is emitted as given.
     */
    public static void sendEvent(String eventName, @Nullable WritableMap params) {
        if (GreatPackage.reactApplicationContext == null)
            return;

        GreatPackage.reactApplicationContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(eventName, params);
    }

    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // A new set of view managers is built on each call; unlike the context, none of them is
        // kept.
        List<ViewManager> modules = new ArrayList<>();

        modules.add(new EditTextViewManager());
        modules.add(new BlurImageViewManager());
        modules.add(new RNFaceCameraManager());
        modules.add(new AdBannerViewManager());
        modules.add(new AdFeedViewManager());

        return modules;
    }
}
