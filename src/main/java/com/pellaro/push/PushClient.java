/*
 * Lifecycle hooks for a push integration: app start, activity start, clearing notifications.
 */
package com.pellaro.push;

import android.app.Activity;
import android.app.Application;

public interface PushClient {
    void onAppStart(Application app);
    void onActivityStart(Activity app);
    void clearNotification();
}
