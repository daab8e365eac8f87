package com.pellaro;

import android.app.Activity;
import android.os.Build;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.pellaro.aoao.MainActivity;
import com.pellaro.utils.UtilsImage;
import com.pellaro.utils.UtilsTest;
import com.pellaro.utils.advert.AdBaseCSJ;
import com.pellaro.utils.advert.gdt.AdBaseGDT;

import javax.annotation.Nonnull;

public class NativeApi extends ReactContextBaseJavaModule {
    public static ReactApplicationContext reactContext;

    public NativeApi(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    public static ReactApplicationContext getApplicationContext() {
        return reactContext;
    }
    public static Activity getMainActivity() {
        return MainActivity.activity;
    }

    @Nonnull
    @Override
    public String getName() {
        return "NativeApi";
    }

    public static void sendEvent(String eventName, @Nullable WritableMap params) {
        System.out.println("sendEvent:" + eventName + "," + String.valueOf(params));
        if (reactContext == null) return;
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @ReactMethod
    public static void doTest(Promise promise) {
        UtilsTest.doTest(promise);
    }

    @ReactMethod
    public static void onUMEvent(String eventName, ReadableMap eventMap, String eventLabel) {
        NativeApi_XX0.onUMEvent(eventName, eventMap, eventLabel);
    }

    @ReactMethod
    public void compressImage(ReadableMap options, Callback callback) {
        NativeApi_XX0.compressImage(options, callback);
    }

    @ReactMethod
    public void getDeviceMeta(Callback callback) {
        NativeApi_XX0.getDeviceMeta(callback);
    }

    @ReactMethod
    public void doExit() {
        System.exit(0);// 终止当前正在运行的 Java 虚拟机
    }

    @ReactMethod
    public void getVersion(Callback callback) {
        NativeApi_XX0.getVersion(callback);
    }

    @ReactMethod
    public void getApiLevel(Callback callback) {
        callback.invoke(Build.VERSION.SDK_INT);
    }

    @ReactMethod
    public void hideKeyboard() {
        NativeApi_XX0.hideKeyboard();
    }

    @ReactMethod
    public static void doSystemValueGet(String name, final Promise promise) {
        NativeApi_XX0.doSystemValueGet(name, promise);
    }

    @ReactMethod
    public static void doSystemValueSet(String name, String value, final Promise promise) {
        NativeApi_XX0.doSystemValueSet(name, value, promise);
    }

    @ReactMethod
    public void jumpToAppStore() {
        NativeApi_XX0.jumpToAppStore();
    }

    @ReactMethod
    public void jumpTo(String url) {
        NativeApi_XX0.jumpTo(url);
    }

    @ReactMethod
    public static void jumpToAppSetup() {
        NativeApi_XX0.jumpToAppSetup();
    }

    @ReactMethod
    public void doPushLogin(String accountId, Callback callback) {
        NativeApi_XX0.doPushLogin(accountId, callback);
    }

    @ReactMethod
    public void doPushLogout(String callback) {
        NativeApi_XX0.doPushLogout(callback);
    }

    @ReactMethod
    public void clearNotification() {
        NativeApi_XX0.clearNotification();
    }

    @ReactMethod
    public void showNotification() {
        NativeApi_XX0.showNotification();
    }

    // 后台心跳服务（BGHeartService.Binder）：options 为 {userId, BGHeartUrl, SoundFlag}
    @ReactMethod
    public void doBGHeartReset(ReadableMap options) {
        MainActivity.heartBinder.doReset(options);
    }

    @ReactMethod
    public void doBGHeartStart() {
        MainActivity.heartBinder.doStart();
    }

    @ReactMethod
    public void doBGHeartStop() {
        MainActivity.heartBinder.doStop();
    }

    @ReactMethod
    public void doBGHeartClear() {
        MainActivity.heartBinder.doClear();
    }

    @ReactMethod
    public static void fsReadFile(String path, String encoding, final Promise promise) {
        NativeApi_XX0.fsReadFile(path, encoding, promise);
    }

    @ReactMethod
    public static void fsWriteFile(String path, String content, String encoding, boolean append, final Promise promise) {
        NativeApi_XX0.fsWriteFile(path, content, encoding, append, promise);
    }

    @ReactMethod
    public static void doPermissionCheckNotify(final Callback callback) {
        NativeApi_XX0.doPermissionCheckNotify(callback);
    }

    @ReactMethod
    public static void doPermissionRequest(String permission, final Promise promise) {
        NativeApi_XX0.doPermissionRequest(permission, promise);
    }

    @ReactMethod
    public static void doDBVersionGet(final Promise promise) {
        NativeApi_XX0.doDBVersionGet(promise);
    }

    @ReactMethod
    public static void doDBVersionSet(String version, final Promise promise) {
        NativeApi_XX0.doDBVersionSet(version, promise);
    }

    @ReactMethod
    public static void _doDBSql(String sql, ReadableArray args, final Promise promise) {
        NativeApi_XX0._doDBSql(sql, args, promise);
    }

    @ReactMethod
    public static void _doDBSqlFind(String sql, ReadableArray args, final Promise promise) {
        NativeApi_XX0._doDBSqlFind(sql, args, promise);
    }

    @ReactMethod
    public static void doCloudRefreshToken(String remoteId, String endPoint, String accessKeyId, String accessKeySecret) {
        NativeApi_XX0.doCloudRefreshToken(remoteId, endPoint, accessKeyId, accessKeySecret);
    }

    @ReactMethod
    public static void doCloudUploadFile(String objectKey, String bucketName, String filePath, final Promise promise) {
        NativeApi_XX0.doCloudUploadFile(objectKey, bucketName, filePath, promise);
    }

    @ReactMethod
    public static void doCloudUploadData(String objectKey, String base64Data, String bucketName, final Promise promise) {
        NativeApi_XX0.doCloudUploadData(objectKey, base64Data, bucketName, promise);
    }

    @ReactMethod
    public static void doCloudAppend(String objectKey, String filePath, String bucketName, String length, final Promise promise) {
        NativeApi_XX0.doCloudAppend(objectKey, filePath, bucketName, length, promise);
    }

    @ReactMethod
    public static void doCloudGetObjectInfo(String objectKey, String bucketName, final Promise promise) {
        NativeApi_XX0.doCloudGetObjectInfo(objectKey, bucketName, promise);
    }

    @ReactMethod
    public static void doShareLogin(String type, final Promise promise) {
        NativeApi_XX0.doShareLogin(type, promise);
    }

    @ReactMethod
    public static void doShareAction(String title, String content, String actionType, String sharePic, String shareUrl, final Promise promise) {
        NativeApi_XX0.doShareAction(title, content, actionType, sharePic, shareUrl, promise);
    }

    @ReactMethod
    public static void doPayRequest(String type, String appId, String prepayId, final Promise promise) {
        NativeApi_XX0.doPayRequest(type, appId, prepayId, promise);
    }

    @ReactMethod
    public static void doGeoGet(final Promise promise) {
        NativeApi_XX0.doGeoGet(promise);
    }

    @ReactMethod
    public static void doFaceDetect(String path, ReadableMap face, ReadableMap options, final Promise promise) {
        NativeApi_XX5.doFaceDetect(path, face, options, promise);
    }

    @ReactMethod
    public static void doImageReadExif(String path, final Promise promise) {
        UtilsImage.doImageReadExif(path, promise);
    }

    @ReactMethod
    public static void doImageFixOrientation(ReadableMap options, final Promise promise) {
        UtilsImage.doImageFixOrientation(options, promise);
    }

    @ReactMethod
    public static void doImageCompress(ReadableMap options, final Promise promise) {
        UtilsImage.doImageCompress(options, promise);
    }

    @ReactMethod
    public static void showRewardVideo(ReadableMap options, final Promise promise) {
        AdBaseCSJ.showRewardVideo(options, promise, reactContext);
    }

    @ReactMethod
    public static void showRewardVideoGDT(ReadableMap options, final Promise promise) {
        AdBaseGDT.showRewardVideo(options, promise, reactContext);
    }

    @ReactMethod
    public static void showSplashAdvertCSJ(ReadableMap options, final Promise promise) {
        AdBaseCSJ.showAdvertSplash(options, promise, reactContext);
    }

    @ReactMethod
    public static void showSplashAdvertGDT(ReadableMap options, final Promise promise) {
        AdBaseGDT.showAdvertSplash(options, promise, reactContext);
    }

    @ReactMethod
    public static void doAdvertInit(ReadableMap options, final Promise promise) {
        AdBaseCSJ.doInit(options);
        promise.resolve(null);
    }
}
