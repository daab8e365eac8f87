/*
 * Sends named events with a map payload to JavaScript listeners through React Native's device
 * event emitter, using the context given at construction.
 */
package com.pellaro.react;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class EventEmitter
{
    ReactApplicationContext reactContext;

    public EventEmitter(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    /**
     * keyValues must hold an even number of entries, read as key, value pairs; e.g. ("login",
     * "uid", "7", "ok", "1") emits {uid: "7", ok: "1"}, and no entries emits an empty map.
     */
    public void raiseEvent(String name, String... keyValues)
    {
        WritableMap params = Arguments.createMap();

        for (int i = 0; i < keyValues.length; i+= 2)
            params.putString(keyValues[i], keyValues[i+1]);

        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(name, params);
    }

    public void raiseEvent(String name, WritableMap params)
    {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(name, params);
    }
}
