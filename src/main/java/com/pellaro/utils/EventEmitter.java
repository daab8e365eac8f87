/*
 * Sends named events from native code to the React Native JavaScript side through
 * RCTDeviceEventEmitter, either from a prebuilt WritableMap or from flat string pairs collected
 * into one map.
 */
package com.pellaro.utils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class EventEmitter {
	ReactApplicationContext reactContext;
	
	public EventEmitter (ReactApplicationContext reactContext){
		this.reactContext = reactContext;
	}

	/**
	 * args must alternate key and value and have an even count; for example raiseEvent("done",
	 * "uid", "7", "name", "a") emits {uid: "7", name: "a"}.
	 */
	public void raiseEvent(String eventName, String... args){
		WritableMap params = Arguments.createMap();
		for (int i = 0; i < args.length; i += 2) {
			params.putString(args[i], args[i + 1]);
		}

		reactContext
			.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
			.emit(eventName, params);
	}
	
	public void raiseEvent(String eventName, WritableMap map){
		reactContext
			.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
			.emit(eventName, map);
	}
}
