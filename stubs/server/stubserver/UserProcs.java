// Stand-in for the app's backend: the procedures of users and friends behind UserApi. A user (backend.users, by
// userId) is a JSON record of the app's JsonUser fields plus phone, password and the chat account (huanXinId,
// hxPassword). A friendship (backend.friends, by id) is {"userA","userB","relationshipTag" ("1" friends, "2"
// one-day lovers), "matchId", "startTime" (millis)}; a one-day couple lasts yrqlMillis from startTime: 24 hours, or the
// seconds of the system property stubserver.yrqlSeconds (e.g. -Dstubserver.yrqlSeconds=60, to see a couple end).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UserProcs {
	/** The fields of a user that the app reads (JsonUser) and those it may change (SJUSERUPDATE). */
	static final List<String> PUBLIC = Arrays.asList("userId", "huanXinId", "userName", "txImage", "sex", "age", "city",
			"profession", "constellation", "myTags", "yrqlTags", "yrqlScore", "footprint", "foodLike", "sportLike");
	static final List<String> EDITABLE = Arrays.asList("userName", "txImage", "myTags", "foodLike", "sportLike",
			"footprint", "profession", "city", "constellation", "age");
	public static long yrqlMillis = Long.getLong("stubserver.yrqlSeconds", 24 * 3600L) * 1000;

	public static void register(Main server) {
		server.backend.procedure("SJLOGIN", params -> login(server, params));
		server.backend.procedure("SJUSERUPDATE", params -> update(server, params));
		server.backend.procedure("SJFRIENDDELETE", params -> deleteFriend(server, params));
		server.backend.dataset("SJFRIENDLIST", params -> friendList(server, params));
	}

	/** A new user with this phone and password and a chat account of its own. */
	public static JSONObject addUser(Main server, String phone, String password) throws Exception {
		String userId = server.backend.newId();
		JSONObject user = new JSONObject().put("userId", userId).put("phone", phone).put("password", password)
				.put("huanXinId", "hx" + userId).put("hxPassword", UUID.randomUUID().toString())
				.put("userName", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
		for (String field : Arrays.asList("city", "profession", "constellation", "myTags", "yrqlTags", "footprint", "foodLike", "sportLike")) {
			user.put(field, ""); // not filled in yet: the profile screens compare these texts
		}
		server.backend.users.put(userId, user);
		server.relay.register(user.getString("huanXinId"), user.getString("hxPassword"));
		return user;
	}

	/** Makes a and b friends, or one-day lovers when relationshipTag is "2" (their couple starting now). */
	public static JSONObject addFriend(Main server, String userA, String userB, String relationshipTag) throws Exception {
		JSONObject friend = new JSONObject().put("userA", userA).put("userB", userB).put("relationshipTag", relationshipTag)
				.put("matchId", "2".equals(relationshipTag) ? server.backend.newId() : "0")
				.put("startTime", server.stamp());
		server.backend.friends.put(server.backend.newId(), friend);
		if ("2".equals(relationshipTag)) {
			ChatProcs.newMatch(server, friend.getString("matchId"), userA, userB);
		}
		return friend;
	}

	/** phone, password: an unknown phone is registered; a known one must give its password. */
	static JSONArray login(Main server, Map<String, String> params) throws Exception {
		String phone = params.get("phone");
		String password = params.get("password");
		if (phone == null || password == null || phone.isEmpty() || password.isEmpty()) {
			return refuse("请输入手机号和密码");
		}
		JSONObject user = null;
		for (JSONObject u : server.backend.users.values()) {
			if (phone.equals(u.optString("phone"))) {
				user = u;
			}
		}
		if (user == null) {
			user = addUser(server, phone, password);
			ChatProcs.welcome(server, user);
		} else if (!password.equals(user.optString("password"))) {
			return refuse("密码错误");
		}
		return new JSONArray().put(new JSONObject().put("result", "Y").put("userId", user.getString("userId"))
				.put("huanXinId", user.getString("huanXinId")).put("hxPassword", user.getString("hxPassword"))
				.put("user", publicFields(user)).put("yrqlMsgUrl", user.optString("yrqlMsgUrl"))
				.put("yrqlMsgText", user.optString("yrqlMsgText"))
				.put("isMeBeDeleted", user.optBoolean("isMeBeDeleted")).put("autoReplyKeys", ChatProcs.autoReplyKeys())
				.put("versionName", server.files.versionName));
	}

	/** userId and the fields to change; only the editable ones are taken. */
	static JSONArray update(Main server, Map<String, String> params) throws Exception {
		JSONObject user = server.backend.users.get(params.get("userId"));
		if (user == null) {
			return refuse("用户不存在");
		}
		for (String field : EDITABLE) {
			if (params.containsKey(field)) {
				user.put(field, params.get(field));
			}
		}
		return new JSONArray().put(new JSONObject().put("result", "Y"));
	}

	/** myId, tarId: ends the friendship (or couple) both ways and tells the other side by a CMD message. */
	static JSONArray deleteFriend(Main server, Map<String, String> params) throws Exception {
		String myId = params.get("myId");
		String tarId = params.get("tarId");
		boolean found = server.backend.friends.values().removeIf(f -> isPair(f, myId, tarId));
		JSONObject me = server.backend.users.get(myId);
		JSONObject tar = server.backend.users.get(tarId);
		if (found && me != null && tar != null) {
			server.relay.queueCmd(me.getString("huanXinId"), tar.getString("huanXinId"), "friend_change_delete",
					new JSONObject().put("fromUser", me.optString("userName")));
		}
		return new JSONArray().put(new JSONObject().put("result", found ? "Y" : "N"));
	}

	/** myId: each friend's JsonUser fields with relationshipTag, matchId and, for a lover, yrqlTimeLeft in seconds. */
	static JSONArray friendList(Main server, Map<String, String> params) throws Exception {
		String myId = params.get("myId");
		JSONArray rows = new JSONArray();
		for (JSONObject friend : server.backend.friends.values()) {
			String other = myId.equals(friend.getString("userA")) ? friend.getString("userB")
					: myId.equals(friend.getString("userB")) ? friend.getString("userA") : null;
			JSONObject user = other == null ? null : server.backend.users.get(other);
			if (user == null) {
				continue;
			}
			JSONObject row = publicFields(user).put("relationshipTag", friend.getString("relationshipTag"))
					.put("matchId", friend.getString("matchId"));
			if ("2".equals(friend.getString("relationshipTag"))) {
				row.put("yrqlTimeLeft", (friend.getLong("startTime") + yrqlMillis - System.currentTimeMillis()) / 1000);
			}
			rows.put(row);
		}
		return rows;
	}

	static boolean isPair(JSONObject friend, String a, String b) {
		return (a.equals(friend.optString("userA")) && b.equals(friend.optString("userB")))
				|| (b.equals(friend.optString("userA")) && a.equals(friend.optString("userB")));
	}

	static JSONObject publicFields(JSONObject user) throws Exception {
		JSONObject fields = new JSONObject();
		for (String field : PUBLIC) {
			if (user.has(field)) {
				fields.put(field, user.get(field));
			}
		}
		return fields;
	}

	private static JSONArray refuse(String msg) throws Exception {
		return new JSONArray().put(new JSONObject().put("result", "N").put("msg", msg));
	}
}
