/*
 * Tests the GRNGreatIM module's login, state checks, messages and connection events against the
 * stub server's relay, with two relay accounts registered before each test. Every module call
 * takes a React Promise. promise() builds one whose resolve or reject writes a summary into
 * settled, and call runs the call and idles the main looper until that summary appears. Events the
 * module sends to JS collect in the activity's React context, which events polls. The after-step
 * logs out whenever the module still holds a core, so no session carries over to the next test.
 */
package com.pellaro.react;

import static com.pellaro.WithHost.module;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import com.alibaba.mobileim.YWIMCore;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.pellaro.WithServer;
import com.pellaro.aoao.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GreatImModuleTest extends WithServer {
    private MainActivity activity;
    private GreatImModule im;
    /**
     * volatile because the promise may settle on another thread while call polls it on the test
     * thread.
     */
    private volatile String settled;

    @Before
    public void startHost() {
        server.relay.register("alice", "pa");
        server.relay.register("bob", "pb");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        im = module(activity, "GRNGreatIM");
    }

    @After
    public void logout() {
        if (ReflectionHelpers.getField(im, "imCore") != null) call(() -> im.doLogout(promise()));
    }

    private Promise promise() {
        settled = null;
        // A resolve gives "resolve " plus its first argument; a reject gives "reject " plus the
        // code entry of its error map.
        return new PromiseImpl(result -> settled = "resolve " + result[0],
                error -> settled = "reject " + ((ReadableMap) error[0]).getString("code"));
    }

    /** Runs a call and waits until its promise settles. */
    private String call(Runnable call) {
        // Cleared here as well as in promise(), so nothing settled by an earlier call can end this
        // wait.
        settled = null;
        call.run();
        // Gives up after 10 seconds and returns null, which fails the comparison that follows.
        for (long end = System.currentTimeMillis() + 10000; settled == null && System.currentTimeMillis() < end; ) pause();
        return settled;
    }

    /** Waits until the named event has been sent count times; gives all that were sent by that name. */
    private List<Object> events(String name, int count) {
        List<Object> found = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 10000; found.size() < count && System.currentTimeMillis() < end; ) {
            pause();
            // Rebuilt from the whole list on each pass, so count covers every matching event so
            // far, not only new ones.
            found.clear();
            for (Pair<String, Object> event : activity.reactContext.events) {
                if (event.first.equals(name)) found.add(event.second);
            }
        }
        return found;
    }

    private static void pause() {
        // Runs what is queued on the main looper before each sleep, so work posted there moves on
        // while the test waits.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being lost.
            throw new AssertionError(e);
        }
    }

    @Test
    public void loginStateAndLogout() {
        assertEquals("resolve null", call(() -> im.doLogin("alice", "pa", promise())));
        assertEquals("resolve 1", call(() -> im.isCurrentLogined(promise())));
        assertEquals("resolve null", call(() -> im.doLogout(promise())));
        // After logout the state check rejects with code 1, as it does before any login.
        assertEquals("reject 1", call(() -> im.isCurrentLogined(promise())));
    }

    @Test
    public void theLoginStateBeforeAnyLoginIsIdle() {
        assertEquals("reject 1", call(() -> im.isCurrentLogined(promise())));
    }

    @Test
    public void messagesAndCommandsGoThroughTheRelayAndIncomingOnesAreRaised() throws Exception {
        call(() -> im.doLogin("alice", "pa", promise()));
        assertEquals("resolve null", call(() -> im.sendMessage("bob", "{\"t\":\"hi\"}", "hi", promise())));
        assertEquals("resolve null", call(() -> im.sendCmdMessage("bob", "{\"cmd\":1}", "cmd", promise())));
        List<JSONObject> toBob = server.relay.waiting("bob");
        // A message goes with transparent 0 and a command with 1, and both are sent from the
        // logged-in account.
        assertEquals("alice {\"t\":\"hi\"} hi 0", toBob.get(0).getString("from") + " " + toBob.get(0).getString("content")
                + " " + toBob.get(0).getString("summary") + " " + toBob.get(0).getInt("transparent"));
        assertEquals("{\"cmd\":1} cmd 1", toBob.get(1).getString("content") + " " + toBob.get(1).getString("summary")
                + " " + toBob.get(1).getInt("transparent"));

        JSONObject sent = server.relay.queue("bob", "alice", new JSONObject().put("type", "CUSTOM").put("content", "yo"));
        Object event = events("IM_ON_NEW_MESSAGE", 1).get(0);
        assertEquals("{\"id\":\"" + sent.get("id") + "\",\"from\":\"bob\",\"time\":\"" + sent.get("time") + "\",\"content\":\"yo\"}",
                event.toString());
        YWIMCore core = ReflectionHelpers.getField(im, "imCore");
        // An incoming message adds one unread to that peer's conversation, and clearMessages
        // brings the total unread count to zero.
        assertEquals(1, core.getConversationService().getConversation("bob").getUnreadCount());
        im.clearMessages("bob");
        assertEquals(0, core.getConversationService().getAllUnreadCount());
    }

    @Test
    public void aMessageIdRaisedJustBeforeIsSkipped() throws Exception {
        call(() -> im.doLogin("alice", "pa", promise()));
        // Two messages in a row share id 77; the repeat is skipped, so only 77 and 78 are raised.
        for (String id : new String[] {"77", "77", "78"}) {
            server.relay.queue("bob", "alice", new JSONObject().put("id", id).put("type", "CUSTOM").put("content", id));
        }
        assertEquals("[77, 78]", events("IM_ON_NEW_MESSAGE", 2).stream().map(map -> ((ReadableMap) map).getString("id")).toList().toString());
    }

    @Test
    public void aWrongPasswordRejectsWithCodeAndMessage() {
        assertEquals("reject {\"code\":\"2\",\"msg\":\"密码错误\"}", call(() -> im.doLogin("alice", "nope", promise())));
        // After a failed login the state check rejects with code 3.
        assertEquals("reject 3", call(() -> im.isCurrentLogined(promise())));
    }

    @Test
    public void aLostConnectionIsToldAndItsReturn() {
        call(() -> im.doLogin("alice", "pa", promise()));
        // Changing the password on the relay drops the session: the module reports reconnecting
        // and the state check rejects with code 4. Restoring the password lets it reconnect, and
        // one disconnect event is sent.
        server.relay.register("alice", "changed");
        events("GRN_IM_onReConnecting", 1);
        assertEquals("reject 4", call(() -> im.isCurrentLogined(promise())));
        server.relay.register("alice", "pa");
        events("GRN_IM_onReConnected", 1);
        assertEquals(1, events("GRN_IM_onDisconnect", 1).size());
        assertEquals("resolve 1", call(() -> im.isCurrentLogined(promise())));
    }
}
