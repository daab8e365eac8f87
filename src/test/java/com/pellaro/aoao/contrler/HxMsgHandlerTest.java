/*
 * Exercises the chat layer against the stub server: the helper account's keyword replies, the
 * local send limiter, and the commands the server relays when a friend is added, floods or
 * deletes. Each chat test goes through login, which stores a phone, builds the home activity and
 * waits on the shared static friend grid and the chat singleton. The third test also acts as the
 * friend's phone by posting straight to the server, so it can send messages and deletions that the
 * app only receives.
 */
package com.pellaro.aoao.contrler;

import static com.pellaro.aoao.activity.MainActivityTest.keepLogin;
import static com.pellaro.aoao.activity.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.pellaro.aoao.activity.MainActivity;
import com.pellaro.aoao.activity.WithLogin;
import com.pellaro.aoao.adapter.UsrBtnAdapter;
import com.pellaro.aoao.json.JsonUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import stubserver.ChatProcs;
import stubserver.UserProcs;

@RunWith(RobolectricTestRunner.class)
public class HxMsgHandlerTest extends WithLogin {

	/** Logs in on the home page with the phone kept; an unknown phone registers. */
	private static void login(String phone, int friends) throws Exception {
		keepLogin(phone);
		Robolectric.buildActivity(MainActivity.class).setup();
		// The grid holds one entry beyond the friends, so with one friend the helper sits at index
		// 1. Both conditions are awaited because the replies below need the chat session, not just
		// the friend list.
		waitFor("friends and the chat login", () -> UsrBtnAdapter.usrList.size() == friends + 1 && EMChat.getInstance().isLoggedIn());
	}

	@Test
	public void theHelperAnswersTheDialogOfAKeywordElseTheFirstSecondAndLaterOnes() throws Exception {
		login("13500000001", 1);
		// A fresh limiter means sends made earlier in the same run are not counted. The four sends
		// below stay under the five that lock sending.
		ReflectionHelpers.setStaticField(HxMsgHandler.class, "timeContrler", new MsgTimeContrler());
		JsonUser helper = UsrBtnAdapter.usrList.get(1);
		assertEquals(ChatProcs.HELPER, helper.getHuanXinId());
		// Each pair is the text sent and the dialog id whose answer should come back. "N" matches
		// no dialog, so for that text the test only waits for an answer to arrive.
		String[][] asked = { { "怎么解锁任务", "2002" }, { "你好", "1001" }, { "嗯", "1002" }, { "哦", "N" } };
		List<EMMessage> messages = EMChatManager.getInstance().getConversation(ChatProcs.HELPER).getAllMessages();
		for (String[] ask : asked) {
			int count = messages.size();
			HxMsgHandler.sendTextMessage(helper, ask[0], null);
			// Both the sent message and the helper's answer land in the conversation, so the
			// answer is the second new entry, at count + 1.
			waitFor("the helper's answer to " + ask[0], () -> messages.size() == count + 2);
			String answer = ((TextMessageBody) messages.get(count + 1).getBody()).getMessage();
			// Column 0 is matched against the expected id and column 2 holds the expected text.
			// The sent text is used as the failure message.
			for (String[] dialog : ChatProcs.DIALOGS) {
				if (dialog[0].equals(ask[1]))
					assertEquals(ask[0], dialog[2], answer);
			}
		}
	}

	@Test
	public void fiveQuickSendsLockSendingForTenSeconds() {
		// A new limiter starts with no sends counted: four quick sends pass (null), the fifth is
		// refused with the full ten seconds, and a further call reports the seconds still left,
		// from 1 to 10.
		MsgTimeContrler limiter = new MsgTimeContrler();
		for (int i = 0; i < 4; i++)
			assertNull(limiter.sendAble());
		assertEquals("您发消息太频繁了，请10秒后再发送", limiter.sendAble());
		assertTrue(limiter.sendAble().matches("您发消息太频繁了，请([1-9]|10)秒后再发送"));
	}

	@Test
	public void theServersCommandsChangeTheFriendsAndTellOfAFloodingFriend() throws Exception {
		// Both users exist before login, so login does not register the phone. The friendship is
		// added afterwards, so the grid is awaited with 0 friends.
		JSONObject me = UserProcs.addUser(server, "13500000002", "pw");
		JSONObject friend = UserProcs.addUser(server, "13500000003", "pw");
		login("13500000002", 0);
		// Tag "1" makes a plain friend. The server only queues a command, and the app has to react
		// to it with the toast and a grid of two entries.
		UserProcs.addFriend(server, friend.getString("userId"), me.getString("userId"), "1");
		server.relay.queueCmd(friend.getString("huanXinId"), me.getString("huanXinId"), "friend_change_add",
				new JSONObject().put("fromUser", "用户0003"));
		waitFor("the new friend", () -> "\"用户0003\"与你成为好友".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("the new friend in the grid", () -> UsrBtnAdapter.usrList.size() == 2);

		String refused = null;
		// Only the last response is kept. Together with the count of 7 below, this shows that one
		// of the eight sends never reached the conversation.
		for (int i = 0; i < 8; i++) {
			refused = post("/im/send", new JSONObject().put("user", friend.getString("huanXinId")).put("password", friend.getString("hxPassword"))
					.put("to", me.getString("huanXinId")).put("msg", new JSONObject().put("type", "TXT").put("text", "" + i)));
		}
		assertEquals(false, new JSONObject(refused).getBoolean("ok"));
		waitFor("the flood notice", () -> "用户0003消息很多哦，Ta已被禁言10秒钟，觉得骚扰可删除好友".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, EMChatManager.getInstance().getConversation(friend.getString("huanXinId")).getAllMsgCount());

		// The delete is issued as the friend (@myId) against me (@tarId), so the app learns of it
		// only through the server's notice, which shrinks the grid and shows the toast.
		post("/sys/p1?pid=SJFRIENDDELETE", new JSONObject().put("params", new JSONObject().put("@myId", friend.getString("userId"))
				.put("@tarId", me.getString("userId"))));
		waitFor("the friend gone", () -> UsrBtnAdapter.usrList.size() == 1);
		assertEquals("\"用户0003\"已与您解除好友关系", ShadowToast.getTextOfLatestToast());
	}

	/** What the friend's phone asks of the server. */
	private static String post(String path, JSONObject body) throws Exception {
		// The JDK client is used so the request goes out as the other phone, outside the app's own
		// login state.
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.address() + path))
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString()).body();
	}
}
