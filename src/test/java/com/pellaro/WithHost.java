package com.pellaro;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.pellaro.aoao.MainActivity;

import org.junit.Before;
import org.robolectric.Robolectric;

/** Tests of NativeApi as the JS side calls it: the app's React Native activity starts before each; promise() keeps how it settles in settled. */
public abstract class WithHost {
    protected MainActivity activity;
    protected NativeApi api;
    protected volatile String settled;

    @Before
    public void startHost() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        api = module(activity, "NativeApi");
    }

    protected Promise promise() {
        settled = null;
        return new PromiseImpl(result -> settled = "resolve " + result[0], error -> settled = "reject " + error[0]);
    }

    /** The native module of that name on the activity's React Native host. */
    @SuppressWarnings("unchecked")
    public static <T extends NativeModule> T module(MainActivity activity, String name) {
        for (NativeModule module : activity.nativeModules) {
            if (module.getName().equals(name)) return (T) module;
        }
        return null;
    }
}
