/*
 * Tests UserApi against the stub server: login and its error messages, the friend list with a
 * lover's time left, deleting a friend on both sides, and profile updates. Callbacks from cb() put
 * every result or error into the answers queue, and answer() takes the next one or fails after ten
 * seconds, so each call is paired with exactly one answer. logout runs after each test to clear
 * UserApi's static login state.
 */
package com.pellaro.aoao.myapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pellaro.WithServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.UserProcs;

@RunWith(RobolectricTestRunner.class)
public class UserApiTest extends WithServer {
	private final BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(10);

	@After
	public void logout() {
		UserApi.logout();
	}

	/** A callback that hands what it gets to answers, errors as "error: ...". */
	private DmCallback cb() {
		return new DmCallback() {
			@Override
			public void onSucc(Object result) {
				// A null result is stored as "null" because ArrayBlockingQueue rejects null
				// elements.
				answers.add(result == null ? "null" : result);
			}

			@Override
			public void onError(Object error) {
				answers.add("error: " + error);
			}
		};
	}

	private Object answer() throws Exception {
		Object answer = answers.poll(10, TimeUnit.SECONDS);
		if (answer == null)
			throw new AssertionError("no answer");
		return answer;
	}

	@Test
	public void loginKeepsWhoIAmAndItsErrorsSayWhy() throws Exception {
		// The phone was never added to the server, yet the login succeeds and the ids are kept.
		UserApi.login("13700000001", "pw", cb());
		answer();
		String myId = UserApi.dreamUsrId;
		assertEquals("hx" + myId, UserApi.huanXinId);
		assertEquals(myId, UserApi.getMyInfo().getUserId());
		UserApi.logout();
		UserApi.login("13700000001", "other", cb());
		assertEquals("error: 密码错误", answer());
		// A failed login leaves no user info behind.
		assertEquals(null, UserApi.getMyInfo());
		UserApi.login("13700000001", "pw", cb());
		answer();
		// Logging in again returns the same id, so the first login did not create a second
		// account.
		assertEquals(myId, UserApi.dreamUsrId);
		// Nothing listens on port 1, so the call fails to connect and reports the connection
		// error.
		DreamApi.baseSvrAddr = "http://127.0.0.1:1";
		UserApi.login("13700000001", "pw", cb());
		assertEquals("error: 连接服务器失败", answer());
	}

	@Test
	public void friendListGivesLoversTheirTimeAndDeleteEndsBothSides() throws Exception {
		JSONObject me = UserProcs.addUser(server, "13700000002", "pw");
		JSONObject friend = UserProcs.addUser(server, "13700000003", "pw");
		JSONObject lover = UserProcs.addUser(server, "13700000004", "pw");
		UserProcs.addFriend(server, me.getString("userId"), friend.getString("userId"), "1");
		// The lover pair is created from the lover's side, so the tag must be visible from my side
		// as well.
		UserProcs.addFriend(server, lover.getString("userId"), me.getString("userId"), "2");
		UserApi.login("13700000002", "pw", cb());
		answer();
		UserApi.getFriendList(cb());
		JSONArray list = (JSONArray) answer();
		assertEquals(2, list.length());
		for (int i = 0; i < list.length(); i++) {
			JSONObject row = list.getJSONObject(i);
			boolean isLover = row.getString("userId").equals(lover.getString("userId"));
			assertEquals(isLover ? "2" : "1", row.getString("relationshipTag"));
			assertEquals(isLover, row.has("yrqlTimeLeft"));
			assertFalse(row.has("password") || row.has("phone") || row.has("hxPassword"));
			if (isLover)
				assertTrue(row.getLong("yrqlTimeLeft") > 86390 && row.getLong("yrqlTimeLeft") <= 86400);
		}
		UserApi.deleteFriend(cb(), friend.getString("userId"), friend.getString("huanXinId"));
		answer();
		UserApi.getFriendList(cb());
		assertEquals(1, ((JSONArray) answer()).length());
		// The server queues a friend_change_delete notice for the deleted friend, signed with my
		// name.
		JSONObject notice = server.relay.waiting(friend.getString("huanXinId")).get(0);
		assertEquals("friend_change_delete", notice.getString("action"));
		assertEquals("用户0002", notice.getJSONObject("attrs").getString("fromUser"));
	}

	@Test
	public void updateChangesOnlyTheFieldsTheAppEdits() throws Exception {
		UserApi.login("13700000005", "pw", cb());
		answer();
		String myId = UserApi.dreamUsrId;
		// Phone and huanXinId are passed too. The re-login below shows that huanXinId stayed "hx"
		// + id, so only the editable fields changed.
		UserApi.updateUserInfo(cb(), "userId", myId, "userName", "小明", "phone", "1", "huanXinId", "x");
		assertEquals("Y", ((JSONObject) answer()).getString("result"));
		// An unknown user id gets result "N".
		UserApi.updateUserInfo(cb(), "userId", "nobody", "userName", "小明");
		assertEquals("N", ((JSONObject) answer()).getString("result"));
		UserApi.logout();
		UserApi.login("13700000005", "pw", cb());
		answer();
		assertEquals("小明", UserApi.getMyInfo().getUserName());
		assertEquals("hx" + myId, UserApi.getMyInfo().getHuanXinId());
	}
}
