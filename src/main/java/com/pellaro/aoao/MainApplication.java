/*
 * Sets up the React Native application with GreatPackage as its only native package. On start it
 * first lets the system property "aoao.server" replace the server address, then initialises the IM
 * module and push. The override comes before those calls, so anything they read from
 * DreamApi.baseSvrAddr already sees it.
 */
package com.pellaro.aoao;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.pellaro.aoao.myapi.DreamApi;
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
        // When the property is not set, the address already in DreamApi stays as it is.
        String server = System.getProperty("aoao.server");
        if (server != null)
            DreamApi.baseSvrAddr = server;
        com.pellaro.react.GreatImModule.onInitApp(this);
        GreatPush.onAppStart(this);
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
