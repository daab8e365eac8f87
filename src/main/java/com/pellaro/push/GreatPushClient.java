/*
 * Common contract for vendor push clients: startup hooks, login with a callback, logout and
 * notification clearing.
 */
package com.pellaro.push;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.Callback;

public interface GreatPushClient {
  void onAppStart(Application application);

  void onActivityStart(Activity activity);

  void doLogin(String userId, Callback callback);

  void doLogout(String userId);

  void clearNotification();
}
