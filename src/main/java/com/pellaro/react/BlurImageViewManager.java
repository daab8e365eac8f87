/*
 * Registers a React Native view manager that creates BlurImageView instances, passes their
 * teardown back to the view and feeds them a single "attrs" map from JavaScript.
 */
package com.pellaro.react;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import javax.annotation.Nullable;

public class BlurImageViewManager extends SimpleViewManager<BlurImageView> {

    @Override
    public String getName() {
        return "GRNBlurImageView";
    }

    @Override
    public BlurImageView createViewInstance(ThemedReactContext context) {
        return new BlurImageView(context);
    }

    @Override
    public void onDropViewInstance(BlurImageView view) {
        // Cleanup is left to the view itself when React removes it.
        view.onDropViewInstance();
    }

    @ReactProp(name = "attrs")
    public void setAttrs(BlurImageView view, @Nullable ReadableMap attrs) {
        // A null map leaves the view unchanged; otherwise all three values are read and applied in
        // one refresh call.
        if (attrs == null) return;
        String uri = attrs.getString("uri");
        int blurRadius = attrs.getInt("blurRadius");
        int borderRadius = attrs.getInt("borderRadius");
        view.refreshAttrs(uri, blurRadius, borderRadius);
    }
}
