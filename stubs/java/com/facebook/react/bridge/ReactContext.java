/*
 * Stand-in for React Native's bridge (the host program). Events that native code emits through
 * RCTDeviceEventEmitter are logged and kept in `events` (name, data), where the launcher and
 * tests read them; there is no JS side to receive them.
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.util.Pair;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    public final List<Pair<String, Object>> events = new CopyOnWriteArrayList<>();

    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (eventName, data) -> {
        Log.i("RCTDeviceEventEmitter", eventName + " " + data);
        events.add(Pair.create(eventName, data));
    };

    public ReactContext(Context base) {
        super(base);
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("no JS module " + jsInterface.getName() + " in this host");
        }
        return (T) emitter;
    }
}
