/*
 * Exposes native Android features to the JavaScript side of a React Native app as the bridge
 * module named "NativeApi". Almost every bridge method forwards its arguments to a helper class
 * and hands over the JS Promise or Callback, which the helper then settles. The constructor stores
 * the bridge context in a static field. sendEvent and the advert methods read that field, so
 * events are dropped until the module has been constructed. Methods that reach MainActivity's
 * static fields need that activity, and its heartbeat binder, to exist before JS calls them.
 */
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
import com.pellaro.push.GreatPush;
import com.pellaro.utils.UtilsCloud;
import com.pellaro.utils.UtilsFile;
import com.pellaro.utils.UtilsGeo;
import com.pellaro.utils.UtilsImage;
import com.pellaro.utils.UtilsPay;
import com.pellaro.utils.UtilsShare;
import com.pellaro.utils.UtilsSqlite;
import com.pellaro.utils.UtilsSystem;
import com.pellaro.utils.UtilsTest;
import com.pellaro.utils.UtilsUMeng;
import com.pellaro.utils.advert.AdBaseCSJ;
import com.pellaro.utils.advert.gdt.AdBaseGDT;
import com.pellaro.utils.support.face.FaceDetection;
import com.pellaro.utils.support.face.FaceDetector;

import javax.annotation.Nonnull;

public class NativeApi extends ReactContextBaseJavaModule {
    /**
     * Static so that static bridge methods and sendEvent can reach the context without an
     * instance; each construction overwrites it, so the most recently built module's context wins.
     */
    public static ReactApplicationContext reactContext;

    public NativeApi(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    /**
     * Returns null until a NativeApi has been constructed.
     */
    public static ReactApplicationContext getApplicationContext() {
        return reactContext;
    }
    /**
     * Only reads MainActivity's static field; this class never sets or holds the activity itself.
     */
    public static Activity getMainActivity() {
        return MainActivity.activity;
    }

    @Nonnull
    @Override
    public String getName() {
        // JS looks the module up by this exact string, so changing it breaks every JS caller.
        return "NativeApi";
    }

    /**
     * Emits through RCTDeviceEventEmitter, so JS listeners subscribed to eventName receive params.
     * The log line prints before the null check, so it also shows events that were dropped because
     * no context existed yet.
     */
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
        UtilsUMeng.onUMEvent(eventName, eventMap, eventLabel);
    }

    @ReactMethod
    public void compressImage(ReadableMap options, Callback callback) {
        // Callback-based path through UtilsFile; doImageCompress further down is a separate,
        // promise-based path through UtilsImage.
        UtilsFile.compressImage(options, callback);
    }

    @ReactMethod
    public void getDeviceMeta(Callback callback) {
        UtilsSystem.getDeviceMeta(callback);
    }

    @ReactMethod
    public void doExit() {
        // No callback or promise is involved, so the JS caller never gets a reply.
        System.exit(0);// 终止当前正在运行的 Java 虚拟机
    }

    @ReactMethod
    public void getVersion(Callback callback) {
        UtilsSystem.getVersion(callback);
    }

    @ReactMethod
    public void getApiLevel(Callback callback) {
        // Answers directly with the integer API level, for example 29 on an Android 10 device,
        // without going through a helper.
        callback.invoke(Build.VERSION.SDK_INT);
    }

    @ReactMethod
    public void hideKeyboard() {
        UtilsSystem.hideKeyboard();
    }

    @ReactMethod
    public static void doSystemValueGet(String name, final Promise promise) {
        // The promise resolves synchronously with whatever the helper returns for this key.
        promise.resolve(UtilsSystem.getSharedPreferences(name, null));
    }

    @ReactMethod
    public static void doSystemValueSet(String name, String value, final Promise promise) {
        UtilsSystem.setSharedPreferences(name, value);
        // The promise resolves with null only after setSharedPreferences has returned, so a JS
        // caller awaiting it knows the write call has completed.
        promise.resolve(null);
    }

    @ReactMethod
    public void jumpToAppStore() {
        UtilsSystem.jumpToAppStore();
    }

    @ReactMethod
    public void jumpTo(String url) {
        UtilsSystem.jumpTo(url);
    }

    @ReactMethod
    public static void jumpToAppSetup() {
        UtilsSystem.jumpToAppSetup();
    }

    @ReactMethod
    public void doPushLogin(String accountId, Callback callback) {
        // Login takes an account id and reports back through the callback, while logout takes a
        // user id and gives JS no completion signal.
        GreatPush.doLogin(accountId,callback);
    }

    @ReactMethod
    public void doPushLogout(String userId) {
        GreatPush.doLogout(userId);
    }

    @ReactMethod
    public void clearNotification() {
        GreatPush.clearNotification();
    }

    @ReactMethod
    public void showNotification() {
        MainActivity.showNotification();
    }

    // 后台心跳服务（BGHeartService.Binder）：options 为 {userId, BGHeartUrl, SoundFlag}
    @ReactMethod
    public void doBGHeartReset(ReadableMap options) {
        // heartBinder is a static field on MainActivity; all four heartbeat methods dereference it
        // directly, so it must be bound before JS calls any of them.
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
        // Path, encoding and, for writes, the append flag are forwarded unchanged; the helper
        // settles the promise.
        UtilsFile.readFile(path, encoding, promise);
    }

    @ReactMethod
    public static void fsWriteFile(String path, String content, String encoding, boolean append, final Promise promise) {
        UtilsFile.writeFile(path, content, encoding, append, promise);
    }

    @ReactMethod
    public static void doPermissionCheckNotify(final Callback callback) {
        // The helper's result for MainActivity's activity is passed straight to the callback.
        callback.invoke(UtilsSystem.isNotificationEnabled(MainActivity.activity));
    }

    @ReactMethod
    public static void doPermissionRequest(String permission, final Promise promise) {
        UtilsSystem.doPermissionRequest(permission, promise);
    }

    @ReactMethod
    public static void doDBVersionGet(final Promise promise) {
        promise.resolve(UtilsSqlite.doDBVersionGet());
    }

    @ReactMethod
    public static void doDBVersionSet(String version, final Promise promise) {
        UtilsSqlite.doDBVersionSet(version);
        promise.resolve(null);
    }

    /**
     * Both SQL methods pass the SQL text and its argument array unchanged, and the helper resolves
     * or rejects the promise.
     */
    @ReactMethod
    public static void _doDBSql(String sql, ReadableArray args, final Promise promise) {
        UtilsSqlite.doDBSql(sql, args, promise);
    }

    @ReactMethod
    public static void _doDBSqlFind(String sql, ReadableArray args, final Promise promise) {
        UtilsSqlite.doDBSqlFind(sql, args, promise);
    }

    @ReactMethod
    public static void doCloudRefreshToken(String remoteId, String endPoint, String accessKeyId, String accessKeySecret) {
        // Takes no promise, so JS cannot tell when or whether the token refresh finished.
        UtilsCloud.doCloudRefreshToken(remoteId, endPoint, accessKeyId, accessKeySecret);
    }

    @ReactMethod
    public static void doCloudUploadFile(String objectKey, String bucketName, String filePath, final Promise promise) {
        UtilsCloud.doCloudUploadFile(objectKey, bucketName, filePath, promise);
    }

    @ReactMethod
    public static void doCloudUploadData(String objectKey, String base64Data, String bucketName, final Promise promise) {
        UtilsCloud.doCloudUploadData(objectKey, base64Data, bucketName, promise);
    }

    @ReactMethod
    public static void doCloudAppend(String objectKey, String filePath, String bucketName, String length, final Promise promise) {
        UtilsCloud.doCloudAppend(objectKey, filePath, bucketName, length, promise);
    }

    @ReactMethod
    public static void doCloudGetObjectInfo(String objectKey, String bucketName, final Promise promise) {
        UtilsCloud.doCloudGetObjectInfo(objectKey, bucketName, promise);
    }

    @ReactMethod
    public static void doShareLogin(String type, final Promise promise) {
        UtilsShare.doShareLogin(type, promise);
    }

    @ReactMethod
    public static void doShareAction(String title, String content, String actionType, String sharePic, String shareUrl, final Promise promise) {
        // The bridge receives title, content, actionType, sharePic, shareUrl, but the helper is
        // called with title, content, shareUrl, sharePic, actionType. JS callers must follow the
        // bridge order shown in this signature.
        UtilsShare.doShareAction(title, content, shareUrl, sharePic, actionType, promise);
    }

    @ReactMethod
    public static void doPayRequest(String type, String appId, String prepayId, final Promise promise) {
        // The argument order is reversed on the way through: JS sends type, appId, prepayId, and
        // the helper receives prepayId, appId, type.
        UtilsPay.doPayRequest(prepayId, appId, type, promise);
    }

    @ReactMethod
    public static void doGeoGet(final Promise promise) {
        UtilsGeo.doGeoGet( promise);
    }

    @ReactMethod
    public static void doFaceDetect(String path, ReadableMap face, ReadableMap options, final Promise promise) {
        // The detector is built from the face and options maps and then run on the image file at
        // path.
        try {
            FaceDetector faceDetector = new FaceDetector(face, options);
            FaceDetection faceDetection = faceDetector.detectFaceByFilePath(path);
            // When no detection is returned, the promise resolves with null rather than rejecting,
            // so JS must check for null.
            promise.resolve(faceDetection==null?null:faceDetection.toWritableMap());
        }catch (Exception e){
            // Any exception from construction, detection or conversion is printed and then rejects
            // the promise with that exception.
            e.printStackTrace();
            promise.reject(e);
        }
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
        // All advert methods pass the shared static context, so they depend on the module having
        // been constructed.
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
        // Resolves with null as soon as doInit returns. Only the CSJ helper is initialised here;
        // nothing in this method touches the GDT helper.
        AdBaseCSJ.doInit(options);
        promise.resolve(null);
    }
}
