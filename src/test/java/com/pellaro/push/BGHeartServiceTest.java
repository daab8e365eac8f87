/*
 * Runs the background heartbeat service under Robolectric with the app's activity on top, and
 * checks which notifications a poll of the stub server raises. The before-step creates the service
 * and registers its binder, so the activity's bind request reaches it. Each test sets the polled
 * user and url through NativeApi.doBGHeartReset, then triggers single beats with doBGHeartStart.
 * Results are read from the shadow notification manager, and the service is destroyed after each
 * test.
 */
package com.pellaro.push;

import static com.pellaro.WithHost.module;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;

import com.facebook.react.bridge.JavaOnlyMap;
import com.pellaro.NativeApi;
import com.pellaro.WithServer;
import com.pellaro.aoao.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BGHeartServiceTest extends WithServer {
    private ServiceController<BGHeartService> service;
    private NativeApi api;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    /** The system's part: the service exists once and is bound by whoever asks; then the app's activity starts. */
    @Before
    public void startHost() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(BGHeartService.class).create();
        // Without this, Robolectric would not hand the service's binder to a bindService call for
        // this component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BGHeartService.class), service.get().onBind(null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        api = module(activity, "NativeApi");
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    @After
    public void stopService() {
        service.destroy();
    }

    private void pollFor(String user) {
        Map<String, Object> options = new HashMap<>();
        options.put("userId", user);
        // Every poll goes to the stub server's /heart path.
        options.put("BGHeartUrl", server.address() + "/heart");
        options.put("SoundFlag", "N");
        api.doBGHeartReset(JavaOnlyMap.from(options));
    }

    @Test
    public void aMessageWaitingOnTheServerIsNotifiedOnce() throws Exception {
        server.relay.queueText("amy", "bob", "你好");
        pollFor("bob");
        api.doBGHeartStart();
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("恋爱君", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("你有新消息", shown.extras.getString(Notification.EXTRA_TEXT));
        manager.cancelAll();
        // The first poll took the waiting message, so a second beat after cancelling shows
        // nothing.
        api.doBGHeartStart();
        assertEquals(0, notifications.size());
    }

    @Test
    public void answersAreReadForLikesAndForNothingWhichSlowsThePolling() throws Exception {
        server.heart.cardLike("cat");
        pollFor("cat");
        api.doBGHeartStart();
        // A like answer is shown under notification id 999.
        assertEquals("有人喜欢你", notifications.getNotification(999).extras.getString(Notification.EXTRA_TEXT));
        manager.cancelAll();
        pollFor("dan");
        // Twelve beats with nothing waiting show no notification and raise the service's interval
        // field to 2. A single beat that then finds a message sets it back to 1.
        for (int beat = 0; beat < 12; beat++) {
            api.doBGHeartStart();
        }
        assertEquals(0, notifications.size());
        assertEquals(2, (int) ReflectionHelpers.getField(service.get(), "interval"));
        server.relay.queueText("amy", "dan", "在吗");
        api.doBGHeartStart();
        assertEquals(1, notifications.size());
        assertEquals(1, (int) ReflectionHelpers.getField(service.get(), "interval"));
    }
}
