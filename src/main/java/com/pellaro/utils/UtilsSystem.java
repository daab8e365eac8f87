/*
 * Gives the React side device facts, the app version, keyboard control, string preferences and
 * screen jumps. Most of these reach the system through the static MainActivity.activity, which
 * must be set before they are called. Results return through callbacks or plain return values, and
 * permission requests are handed to Permission together with the promise.
 */
package com.pellaro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.pellaro.aoao.BuildConfig;
import com.pellaro.aoao.MainActivity;
import com.pellaro.utils.support.Permission;

public class UtilsSystem {
    private static final String PREFS_NAME = "pellaro";

    public static void getDeviceMeta(Callback callback) {
        Context context = MainActivity.activity;
        WritableMap meta = Arguments.createMap();
        meta.putString("brand", Build.BRAND);
        meta.putString("model", Build.MODEL);
        meta.putString("manufacturer", Build.MANUFACTURER);
        meta.putString("system", SystemUtils.getSystem(context));
        meta.putString("osVersion", Build.VERSION.RELEASE);
        meta.putInt("apiLevel", Build.VERSION.SDK_INT);
        // deviceId is the ANDROID_ID from the secure settings.
        meta.putString("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        callback.invoke(meta);
    }

    public static void getVersion(Callback callback) {
        // The callback gets two arguments: the version name, then the version code.
        callback.invoke(BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE);
    }

    public static void hideKeyboard() {
        final Activity activity = MainActivity.activity;
        // The work is posted to the UI thread so the call also works from other threads. If no
        // view has focus, nothing happens.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View focus = activity.getCurrentFocus();
                if (focus != null) {
                    InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
            }
        });
    }

    private static SharedPreferences getPreferences() {
        // Every key lives in one private preferences file named by PREFS_NAME, opened through the
        // application context.
        return MainActivity.activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getSharedPreferences(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void setSharedPreferences(String key, String value) {
        // apply writes to disk in the background, but a read made right after it already sees the
        // new value.
        getPreferences().edit().putString(key, value).apply();
    }

    public static void jumpToAppStore() {
        // Opens the store page for this package through the market: scheme.
        jumpTo("market://details?id=" + MainActivity.activity.getPackageName());
    }

    public static void jumpTo(String target) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
    }

    public static void jumpToAppSetup() {
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + MainActivity.activity.getPackageName())));
    }

    private static void startActivity(Intent intent) {
        try {
            // NEW_TASK is added to every intent. A failure to start, such as no app handling the
            // URI, is printed and otherwise ignored, so the caller is not told.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainActivity.activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void doPermissionRequest(String permission, Promise promise) {
        // A new Permission is created for each request.
        new Permission().doRequest(promise, permission);
    }
}
