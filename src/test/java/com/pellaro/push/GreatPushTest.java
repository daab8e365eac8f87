/*
 * Checks how GreatPush picks its push client by phone maker. startOn sets the maker, runs
 * GreatPush.onAppStart, starts MainActivity and idles the main looper, so work queued at start
 * runs before any assertion. One test broadcasts a message to the receiver and reads the event the
 * React context got. The other logs in on each maker and checks the prefix of the token it gets
 * back.
 */
package com.pellaro.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;

import com.facebook.react.bridge.ReadableMap;
import com.pellaro.NativeApi;
import com.pellaro.WithHost;
import com.pellaro.aoao.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class GreatPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by the login callback and reset before each maker, so a token left from an earlier maker
     * cannot pass.
     */
    private String token;

    /** The phone's maker is set, push starts for the app as on that phone, then the app's activity. */
    private MainActivity startOn(String maker) {
        ShadowBuild.setManufacturer(maker);
        GreatPush.onAppStart(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aMessageHandedToTheReceiverIsSentToJs() {
        MainActivity activity = startOn("Xiaomi");
        // The intent is limited to the app's own package.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("content", "{\"type\":\"im\"}").putExtra("user_account", "u1").putExtra("topic", "news"));
        shadowOf(Looper.getMainLooper()).idle();
        // The last event sent is the one this broadcast raised.
        Pair<String, Object> event = activity.reactContext.events.get(activity.reactContext.events.size() - 1);
        assertEquals("evt_im_push_rcv", event.first);
        ReadableMap message = (ReadableMap) event.second;
        assertEquals("{\"type\":\"im\"}", message.getString("message"));
        assertEquals("u1", message.getString("account"));
        assertEquals("news", message.getString("topic"));
        // srcKey names the client the message came from, MI here.
        assertEquals("MI", message.getString("srcKey"));
    }

    @Test
    public void eachMakerAnswersTheTokenOfItsClient() {
        // The last two makers have no prefix of their own and are expected to get the UM- client.
        String[][] makers = {{"HUAWEI", "HW-"}, {"Xiaomi", "MI-"}, {"OPPO", "OPPO-"}, {"Meizu", "MEIZU-"}, {"vivo", "UM-"}, {"samsung", "UM-"}};
        for (String[] maker : makers) {
            token = null;
            WithHost.<NativeApi>module(startOn(maker[0]), "NativeApi").doPushLogin("u1", args -> token = (String) args[0]);
            // The token must be longer than its prefix, so an empty id after the prefix fails.
            assertTrue(maker[0] + ": " + token, token != null && token.startsWith(maker[1]) && token.length() > maker[1].length());
        }
    }
}
