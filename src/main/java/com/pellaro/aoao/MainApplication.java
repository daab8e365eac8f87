package com.pellaro.aoao;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.pellaro.push.GreatPush;
import com.pellaro.react.GreatPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new GreatPackage());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        com.pellaro.react.GreatImModule.onInitApp(this);
        GreatPush.onAppStart(this);
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
