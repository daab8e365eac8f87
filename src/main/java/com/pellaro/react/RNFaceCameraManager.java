/*
 * Exposes RNFaceCamera to React Native as the RNFaceCamera view. The detectArgs and captureArgs
 * props are forwarded to the camera, and the isActive prop opens or closes it.
 */
package com.pellaro.react;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.pellaro.aoao.MainActivity;
import com.umeng.analytics.MobclickAgent;

public class RNFaceCameraManager extends SimpleViewManager<RNFaceCamera> {

    @Override
    public RNFaceCamera createViewInstance(ThemedReactContext reactContext) {
        return new RNFaceCamera(reactContext);
    }

    @ReactProp(name = "detectArgs")
    public void setDetectArgs(RNFaceCamera faceCamera, ReadableMap args) {
        faceCamera.setDetectArgs(args);
    }

    @ReactProp(name="captureArgs")
    public void setCaptureArgs(RNFaceCamera faceCamera, ReadableMap args) {
        faceCamera.setCaptureArgs(args);
    }

    @ReactProp(name = "isActive")
    public void setIsActive(RNFaceCamera camera, String isActive) {
        // Only the exact string "Y" opens the camera; any other value, including null, closes it.
        // A failure to open is printed and sent to MobclickAgent.reportError with
        // MainActivity.activity, and is not rethrown to React Native.
        if ("Y".equals(isActive)) {
            try {
                camera.openCamera();
            }
            catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(MainActivity.activity, e);
            }
        }
        else
            camera.closeCamera();
    }

    @Override
    public String getName() {
        return "RNFaceCamera";
    }

}
