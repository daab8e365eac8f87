/*
 * Exposes AdBannerView to React Native as the NativeAdBannerCSJ component; the args prop is
 * forwarded to AdBannerView.setArgs, so every new args value starts a fresh banner load.
 */
package com.pellaro.utils.advert;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class AdBannerViewManager extends SimpleViewManager<AdBannerView> {

    @Override
    @NonNull
    public String getName() {
        return "NativeAdBannerCSJ";
    }

    @Override
    @NonNull
    public AdBannerView createViewInstance(@NonNull ThemedReactContext context) {
        return new AdBannerView(context);
    }

    @ReactProp(name = "args")
    public void setArgs(AdBannerView view, ReadableMap args) {
        view.setArgs(args);
    }

}
