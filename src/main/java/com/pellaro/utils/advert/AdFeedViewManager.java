/*
 * Registers AdFeedView with React Native as NativeAdFeedViewCSJ and forwards the args prop to
 * setArgs, so each value requests an ad.
 */
package com.pellaro.utils.advert;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class AdFeedViewManager extends SimpleViewManager<AdFeedView> {

    @Override
    @NonNull
    public String getName() {
        return "NativeAdFeedViewCSJ";
    }

    @Override
    @NonNull
    public AdFeedView createViewInstance(@NonNull ThemedReactContext context) {
        return new AdFeedView(context);
    }

    @ReactProp(name = "args")
    public void setArgs(AdFeedView view, ReadableMap args) {
        view.setArgs(args);
    }

    /**
     * Forwarding the drop lets the view leave its manager's waiting queue and stop render retries
     * once React Native discards it.
     */
    @Override
    public void onDropViewInstance(@NonNull AdFeedView view) {
        view.onDropViewInstance();
    }

}
