package com.pellaro;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.pellaro.aoao.MainActivity;
import com.pellaro.push.GreatPush;
import com.pellaro.utils.UtilsCloud;
import com.pellaro.utils.UtilsFile;
import com.pellaro.utils.UtilsGeo;
import com.pellaro.utils.UtilsPay;
import com.pellaro.utils.UtilsShare;
import com.pellaro.utils.UtilsSqlite;
import com.pellaro.utils.UtilsSystem;
import com.pellaro.utils.UtilsUMeng;

public class NativeApi_XX0 {
    public static void onUMEvent(String eventName, ReadableMap eventMap, String eventLabel) {
        UtilsUMeng.onUMEvent(eventName, eventMap, eventLabel);
    }

    public static void compressImage(ReadableMap options, Callback callback) {
        UtilsFile.compressImage(options, callback);
    }

    public static void getDeviceMeta(Callback callback) {
        UtilsSystem.getDeviceMeta(callback);
    }

    public static void getVersion(Callback callback) {
        UtilsSystem.getVersion(callback);
    }

    public static void hideKeyboard() {
        UtilsSystem.hideKeyboard();
    }

    public static void doSystemValueGet(String name, Promise promise) {
        promise.resolve(UtilsSystem.getSharedPreferences(name, null));
    }

    public static void doSystemValueSet(String name, String value, Promise promise) {
        UtilsSystem.setSharedPreferences(name, value);
        promise.resolve(null);
    }

    public static void jumpToAppStore() {
        UtilsSystem.jumpToAppStore();
    }

    public static void jumpTo(String target) {
        UtilsSystem.jumpTo(target);
    }

    public static void doPushLogin(String accountId, Callback callback) {
        GreatPush.doLogin(accountId,callback);
    }

    public static void doPushLogout(String callback) {
        GreatPush.doLogout(callback);
    }

    public static void clearNotification() {
        GreatPush.clearNotification();
    }

    public static void showNotification() {
        MainActivity.showNotification();
    }

    public static void fsReadFile(String path, String encoding, Promise promise) {
        UtilsFile.readFile(path, encoding, promise);
    }

    public static void fsWriteFile(String path, String content, String encoding, boolean append, Promise promise) {
        UtilsFile.writeFile(path, content, encoding, append, promise);
    }

    public static void doPermissionCheckNotify(Callback callback) {
        callback.invoke(UtilsSystem.isNotificationEnabled(MainActivity.activity));
    }

    public static void doPermissionRequest(String permission, Promise promise) {
        UtilsSystem.doPermissionRequest(permission, promise);
    }

    public static void jumpToAppSetup() {
        UtilsSystem.jumpToAppSetup();
    }

    public static void doDBVersionGet(Promise promise) {
        promise.resolve(UtilsSqlite.doDBVersionGet());
    }

    public static void doDBVersionSet(String version, Promise promise) {
        UtilsSqlite.doDBVersionSet(version);
        promise.resolve(null);
    }

    public static void _doDBSql(String sql, ReadableArray args, Promise promise) {
        UtilsSqlite.doDBSql(sql, args, promise);
    }

    public static void _doDBSqlFind(String sql, ReadableArray args, Promise promise) {
        UtilsSqlite.doDBSqlFind(sql, args, promise);
    }

    public static void doCloudRefreshToken(String remoteId, String endPoint, String accessKeyId, String accessKeySecret) {
        UtilsCloud.doCloudRefreshToken(remoteId, endPoint, accessKeyId, accessKeySecret);
    }

    public static void doCloudUploadFile(String objectKey, String bucketName, String filePath, Promise promise) {
        UtilsCloud.doCloudUploadFile(objectKey, bucketName, filePath, promise);
    }

    public static void doCloudUploadData(String objectKey, String base64Data, String bucketName,Promise promise) {
        UtilsCloud.doCloudUploadData(objectKey, base64Data, bucketName, promise);
    }

    public static void doCloudAppend(String objectKey, String filePath, String bucketName, String length, Promise promise) {
        UtilsCloud.doCloudAppend(objectKey, filePath, bucketName, length, promise);
    }

    public static void doCloudGetObjectInfo(String objectKey, String bucketName, Promise promise) {
        UtilsCloud.doCloudGetObjectInfo(objectKey, bucketName, promise);
    }

    public static void doShareLogin(String type, Promise promise) {
        UtilsShare.doShareLogin(type, promise);
    }

    public static void doShareAction(String title, String content, String actionType, String sharePic, String shareUrl, Promise promise) {
        UtilsShare.doShareAction(title, content, shareUrl, sharePic, actionType, promise);
    }

    public static void doPayRequest(String type, String appId, String prepayId, Promise promise) {
        UtilsPay.doPayRequest(prepayId, appId, type, promise);
    }

    public static void doGeoGet(Promise promise) {
        UtilsGeo.doGeoGet( promise);
    }
}
