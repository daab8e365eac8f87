// Stand-in for the app's backend: the one-day-lover procedures behind YrqlApi (cards, likes, matches, keep requests,
// scores, the auto-match after registering). A card (backend.cards, by msgId) is {"msgId","userId","imgUrl","text",
// "sex","time"}, one a user, its id, url and text also in the user's record (yrqlMsgId, yrqlMsgUrl, yrqlMsgText, which
// SJLOGIN answers); a user's reported cards are the ",id," list hiddenCards of the record. A like (backend.likes, by
// likeId) is {"likeId","fromUser","toUser","msgId" (the card liked),"text","imgUrl" (the liker's card),"state": "W"
// waiting, "P" passed, "M" matched, "D" reported,"time"}. A couple is a friendship of UserProcs (relationshipTag "2"),
// which also keeps "keep" and "handled", ",userId," lists of who asked to keep it and who answered its end; making it
// makes its match with the couple tasks (ChatProcs.newMatch). A score (backend.scores, by "from-to") is {"from","to",
// "score","tags","action"}; the target's yrqlScore is the average of its scores, its yrqlTags the "tag x count" list
// (ProfileProcs), most given first. A user's autoMatch is the user proposed at the first SJAUTOMATCH ASK ("0": none,
// or answered).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YrqlProcs {
	/** Cards a page of the feed. */
	static final int PAGE = 50;
	public static void register(Main server) {
		server.backend.procedure("SJYRQLPUBLISHV2", params -> publish(server, params));
		server.backend.procedure("SJYRQLLIKEV2", params -> like(server, params));
		server.backend.procedure("SJYRQLLIKEPASS", params -> likePass(server, params));
		server.backend.procedure("SJYRQLMATCH", params -> match(server, params));
		server.backend.procedure("SJYRQLMSGDELETE", params -> report(server, params));
		server.backend.procedure("SJYRQLKEEPREQ", params -> keepRequest(server, params));
		server.backend.procedure("SJYRQLKEEPHND", params -> keepHandled(server, params));
		server.backend.procedure("SJYRQLSCORE", params -> score(server, params));
		server.backend.procedure("SJAUTOMATCH", params -> autoMatch(server, params));
		server.backend.dataset("SJYRQLKEEPASK", params -> keepAsk(server, params));
		server.backend.dataset("SJYRQLMSGSV2", params -> feed(server, params));
	}

	/** myId, url, text, userSex: my card, made or changed (it keeps its id). */
	static JSONArray publish(Main server, Map<String, String> params) throws Exception {
		JSONObject user = server.backend.users.get(String.valueOf(params.get("myId")));
		if (user == null || params.get("url") == null) {
			return answer("N", "没有图片");
		}
		JSONObject card = server.backend.cards.get(user.optString("yrqlMsgId"));
		if (card == null) {
			card = new JSONObject().put("msgId", server.backend.newId()).put("userId", user.getString("userId"));
			server.backend.cards.put(card.getString("msgId"), card);
		}
		String text = params.containsKey("text") ? params.get("text") : "";
		card.put("imgUrl", params.get("url")).put("text", text).put("sex", params.get("userSex")).put("time", server.stamp());
		user.put("yrqlMsgId", card.getString("msgId")).put("yrqlMsgUrl", params.get("url")).put("yrqlMsgText", text);
		return new JSONArray().put(new JSONObject().put("result", "Y").put("msgId", card.getString("msgId")));
	}

	/** myUsrId, tarMsgId, myText, myImgUrl (my card, else the one I have now): tells the card's owner. */
	static JSONArray like(Main server, Map<String, String> params) throws Exception {
		JSONObject me = server.backend.users.get(String.valueOf(params.get("myUsrId")));
		JSONObject card = server.backend.cards.get(String.valueOf(params.get("tarMsgId")));
		JSONObject owner = card == null ? null : server.backend.users.get(card.getString("userId"));
		if (me == null || owner == null || owner == me) {
			return answer("N", "卡片不存在");
		}
		for (JSONObject like : server.backend.likes.values()) {
			if (like.getString("fromUser").equals(me.getString("userId")) && like.getString("toUser").equals(owner.getString("userId"))
					&& like.getString("state").equals("W")) {
				return answer("Y", null);
			}
		}
		String likeId = server.backend.newId();
		server.backend.likes.put(likeId, new JSONObject().put("likeId", likeId).put("fromUser", me.getString("userId"))
				.put("toUser", owner.getString("userId")).put("msgId", card.getString("msgId"))
				.put("text", params.containsKey("myText") ? params.get("myText") : me.optString("yrqlMsgText"))
				.put("imgUrl", params.containsKey("myImgUrl") ? params.get("myImgUrl") : me.optString("yrqlMsgUrl"))
				.put("state", "W").put("time", server.stamp()));
		server.relay.queueCmd(me.getString("huanXinId"), owner.getString("huanXinId"), "yrql_like", null);
		server.heart.cardLike(owner.getString("huanXinId"));
		return answer("Y", null);
	}

	/** likeId: the like is passed, it shows no more. */
	static JSONArray likePass(Main server, Map<String, String> params) throws Exception {
		JSONObject like = server.backend.likes.get(String.valueOf(params.get("likeId")));
		if (like != null && like.getString("state").equals("W")) {
			like.put("state", "P");
		}
		return answer(like == null ? "N" : "Y", null);
	}

	/** myUsrId, likeId: I take a like to me; the liker and I are one-day lovers. */
	static JSONArray match(Main server, Map<String, String> params) throws Exception {
		JSONObject like = server.backend.likes.get(String.valueOf(params.get("likeId")));
		if (like == null || !like.getString("state").equals("W") || !like.getString("toUser").equals(params.get("myUsrId"))) {
			return answer("N", "来晚了，喜欢你的人已被匹配");
		}
		like.put("state", "M");
		return new JSONArray().put(makeCouple(server, like.getString("fromUser"), like.getString("toUser")));
	}

	/**
	 * Makes a and b one-day lovers from now (any friendship they had gives way), their match starting, and tells both
	 * by a yrql_match CMD message naming a and b.
	 */
	public static JSONObject makeCouple(Main server, String a, String b) throws Exception {
		server.backend.friends.values().removeIf(friend -> UserProcs.isPair(friend, a, b));
		JSONObject match = server.backend.matches.get(UserProcs.addFriend(server, a, b, "2").getString("matchId"));
		JSONObject userA = server.backend.users.get(a);
		JSONObject userB = server.backend.users.get(b);
		JSONObject attrs = new JSONObject();
		for (String side : new String[] { "a", "b" }) {
			JSONObject user = side.equals("a") ? userA : userB;
			attrs.put(side + "UserId", user.getString("userId")).put(side + "UserName", user.optString("userName"))
					.put(side + "TxImage", user.optString("txImage"));
		}
		server.relay.queueCmd(userB.getString("huanXinId"), userA.getString("huanXinId"), "yrql_match", attrs);
		server.relay.queueCmd(userA.getString("huanXinId"), userB.getString("huanXinId"), "yrql_match", new JSONObject(attrs.toString()));
		return match;
	}

	/** msgId ("0": none), likeId ("0": none), myUserId: that card shows me no more, the like is dropped. */
	static JSONArray report(Main server, Map<String, String> params) throws Exception {
		JSONObject me = server.backend.users.get(String.valueOf(params.get("myUserId")));
		if (me == null) {
			return answer("N", "用户不存在");
		}
		if (params.get("msgId") != null && !"0".equals(params.get("msgId"))) {
			me.put("hiddenCards", me.optString("hiddenCards", ",") + params.get("msgId") + ",");
		}
		JSONObject like = server.backend.likes.get(String.valueOf(params.get("likeId")));
		if (like != null && like.getString("toUser").equals(me.getString("userId"))) {
			like.put("state", "D");
		}
		return answer("Y", null);
	}

	/** myId, requestTo: I ask to keep our ended couple as friends; when both ask, they are friends. */
	static JSONArray keepRequest(Main server, Map<String, String> params) throws Exception {
		String myId = params.get("myId");
		JSONObject couple = couple(server, myId, params.get("requestTo"));
		JSONObject me = server.backend.users.get(String.valueOf(myId));
		JSONObject other = server.backend.users.get(String.valueOf(params.get("requestTo")));
		if (couple == null || me == null || other == null) {
			return answer("N", "对方已断开联系");
		}
		couple.put("keep", couple.optString("keep", ",") + myId + ",").put("handled", couple.optString("handled", ",") + myId + ",");
		if (couple.getString("keep").contains("," + params.get("requestTo") + ",")) {
			couple.put("relationshipTag", "1");
		}
		server.relay.queueCmd(me.getString("huanXinId"), other.getString("huanXinId"), "yrql_req_keep",
				new JSONObject().put("userId", myId).put("userName", me.optString("userName")).put("txImage", me.optString("txImage")));
		return answer("Y", null);
	}

	/** myId, requestFrom, handledStatus: "Y" keeps the couple as friends, else it ends. */
	static JSONArray keepHandled(Main server, Map<String, String> params) throws Exception {
		String myId = params.get("myId");
		JSONObject couple = couple(server, myId, params.get("requestFrom"));
		JSONObject me = server.backend.users.get(String.valueOf(myId));
		JSONObject other = server.backend.users.get(String.valueOf(params.get("requestFrom")));
		if (couple == null || me == null || other == null) {
			return answer("N", "对方已断开联系");
		}
		if ("Y".equals(params.get("handledStatus"))) {
			couple.put("relationshipTag", "1").put("handled", couple.optString("handled", ",") + myId + ",");
		} else {
			server.backend.friends.values().remove(couple);
		}
		server.relay.queueCmd(me.getString("huanXinId"), other.getString("huanXinId"), "yrql_req_keep_rsl",
				new JSONObject().put("userId", myId).put("userName", me.optString("userName")).put("handledStatus", params.get("handledStatus")));
		return answer("Y", null);
	}

	/** myId, tarId, score (0..10, if given), tags (if given), action: my score of tarId, a new one in place of mine. */
	static JSONArray score(Main server, Map<String, String> params) throws Exception {
		String tarId = params.get("tarId");
		JSONObject target = server.backend.users.get(String.valueOf(tarId));
		if (target == null) {
			return answer("N", "用户不存在");
		}
		JSONObject score = new JSONObject().put("from", params.get("myId")).put("to", tarId).put("action", params.get("action"));
		if (params.get("score") != null) {
			score.put("score", Double.parseDouble(params.get("score")));
		}
		server.backend.scores.put(params.get("myId") + "-" + tarId, score.put("tags", params.get("tags")));
		double sum = 0;
		int count = 0;
		for (JSONObject given : server.backend.scores.values()) {
			if (tarId.equals(given.getString("to")) && given.has("score")) {
				sum += given.getDouble("score");
				count++;
			}
		}
		target.put("yrqlScore", count == 0 ? 0 : Math.round(sum / count * 10) / 10.0);
		ProfileProcs.scoreTags(server, Map.of("myId", tarId));
		return answer("Y", null);
	}

	/**
	 * keyId, action: "ASK", the first time only (the first login, right after registering), proposes the owner of the
	 * newest card that the feed would show ({"S":"Y"} with the owner's fields, else "N"); "RSL" with arg1 "Y" makes us
	 * a couple.
	 */
	static JSONArray autoMatch(Main server, Map<String, String> params) throws Exception {
		JSONObject me = server.backend.users.get(String.valueOf(params.get("keyId")));
		if (me == null) {
			return answer("N", "用户不存在");
		}
		String myId = me.getString("userId");
		if ("RSL".equals(params.get("action"))) {
			String other = me.optString("autoMatch", "0");
			me.put("autoMatch", "0");
			if ("Y".equals(params.get("arg1")) && server.backend.users.containsKey(other)) {
				makeCouple(server, other, myId);
			}
			return answer("Y", null);
		}
		JSONObject proposed = null;
		if (!me.has("autoMatch")) {
			for (JSONObject card : cards(server, me, me.optString("sex"), ",")) {
				if (proposed == null || card.getLong("time") > proposed.getLong("time")) {
					proposed = card;
				}
			}
		}
		me.put("autoMatch", proposed == null ? "0" : proposed.getString("userId"));
		if (proposed == null) {
			return new JSONArray().put(new JSONObject().put("S", "N"));
		}
		return new JSONArray().put(UserProcs.publicFields(server.backend.users.get(proposed.getString("userId"))).put("S", "Y"));
	}

	/** myId: my lovers whose end I have not answered, with matchId and yrqlTimeLeft in seconds (negative: ended). */
	static JSONArray keepAsk(Main server, Map<String, String> params) throws Exception {
		String myId = params.get("myId");
		JSONArray rows = new JSONArray();
		for (JSONObject friend : server.backend.friends.values()) {
			String other = myId.equals(friend.getString("userA")) ? friend.getString("userB")
					: myId.equals(friend.getString("userB")) ? friend.getString("userA") : null;
			if (other != null && server.backend.users.containsKey(other) && "2".equals(friend.getString("relationshipTag"))
					&& !friend.optString("handled", ",").contains("," + myId + ",")) {
				rows.put(UserProcs.publicFields(server.backend.users.get(other)).put("relationshipTag", "2")
						.put("matchId", friend.getString("matchId"))
						.put("yrqlTimeLeft", (friend.getLong("startTime") + UserProcs.yrqlMillis - System.currentTimeMillis()) / 1000));
			}
		}
		return rows;
	}

	/**
	 * myUsrId, mySex, numFr, province, city, idsA, idsB: on the first page (numFr 0) the waiting likes to me, oldest
	 * first; then, PAGE from numFr on, the cards of the other sex (all when mine is unknown) that are not mine, my
	 * friends', my likers', liked or reported by me or among the ids seen (idsA, idsB), those of my city first, then of
	 * my province, the newest first.
	 */
	static JSONArray feed(Main server, Map<String, String> params) throws Exception {
		JSONObject me = server.backend.users.get(String.valueOf(params.get("myUsrId")));
		JSONArray rows = new JSONArray();
		if (me == null) {
			return rows;
		}
		int numFr = params.containsKey("numFr") ? Integer.parseInt(params.get("numFr")) : 0;
		List<JSONObject> likes = new ArrayList<>();
		for (JSONObject like : server.backend.likes.values()) {
			if (like.getString("toUser").equals(me.getString("userId")) && like.getString("state").equals("W")
					&& server.backend.users.containsKey(like.getString("fromUser"))) {
				likes.add(like);
			}
		}
		likes.sort(Comparator.comparingLong(like -> like.optLong("time")));
		for (int i = 0; numFr == 0 && i < likes.size(); i++) {
			JSONObject liker = server.backend.users.get(likes.get(i).getString("fromUser"));
			rows.put(UserProcs.publicFields(liker).put("msgId", liker.optString("yrqlMsgId", "0")).put("msgType", "B")
					.put("imgUrl", likes.get(i).getString("imgUrl")).put("text", likes.get(i).optString("text"))
					.put("likeId", likes.get(i).getString("likeId")));
		}
		String mine = params.containsKey("city") ? params.get("province") + "," + params.get("city") : null;
		String province = params.containsKey("province") ? params.get("province") + "," : null;
		List<JSONObject> cards = cards(server, me, params.get("mySex"),
				params.getOrDefault("idsA", ",") + params.getOrDefault("idsB", ","));
		Comparator<JSONObject> near = Comparator.comparingInt(card -> {
			String city = server.backend.users.get(card.optString("userId")).optString("city");
			return city.equals(mine) ? 0 : province != null && city.startsWith(province) ? 1 : 2;
		});
		cards.sort(near.thenComparing(Comparator.comparingLong((JSONObject card) -> card.optLong("time")).reversed()));
		for (int i = numFr; i < Math.min(cards.size(), numFr + PAGE); i++) {
			JSONObject card = cards.get(i);
			rows.put(UserProcs.publicFields(server.backend.users.get(card.getString("userId"))).put("msgId", card.getString("msgId"))
					.put("msgType", "A").put("imgUrl", card.getString("imgUrl")).put("text", card.optString("text")).put("likeId", "0"));
		}
		return rows;
	}

	/** The cards me may be shown: of the sex that mySex wants, none of the ones the feed leaves out or in seen. */
	static List<JSONObject> cards(Main server, JSONObject me, String mySex, String seen) throws Exception {
		String myId = me.getString("userId");
		String want = "M".equals(mySex) ? "F" : "F".equals(mySex) ? "M" : null;
		Set<String> others = friendsOf(server, myId);
		Set<String> liked = new HashSet<>();
		for (JSONObject like : server.backend.likes.values()) {
			if (like.getString("fromUser").equals(myId)) {
				liked.add(like.getString("msgId"));
			} else if (like.getString("toUser").equals(myId) && like.getString("state").equals("W")) {
				others.add(like.getString("fromUser"));
			}
		}
		String hidden = me.optString("hiddenCards", ",") + seen;
		List<JSONObject> cards = new ArrayList<>();
		for (JSONObject card : server.backend.cards.values()) {
			String owner = card.getString("userId");
			if (!owner.equals(myId) && server.backend.users.containsKey(owner) && !others.contains(owner)
					&& (want == null || want.equals(card.optString("sex"))) && !liked.contains(card.getString("msgId"))
					&& !hidden.contains("," + card.getString("msgId") + ",")) {
				cards.add(card);
			}
		}
		return cards;
	}

	/** The ids of my friends and lovers. */
	static Set<String> friendsOf(Main server, String myId) throws Exception {
		Set<String> ids = new HashSet<>();
		for (JSONObject friend : server.backend.friends.values()) {
			if (myId.equals(friend.getString("userA")) || myId.equals(friend.getString("userB"))) {
				ids.add(myId.equals(friend.getString("userA")) ? friend.getString("userB") : friend.getString("userA"));
			}
		}
		return ids;
	}

	/** The couple of a and b, if they are lovers. */
	static JSONObject couple(Main server, String a, String b) throws Exception {
		for (JSONObject friend : server.backend.friends.values()) {
			if (a != null && b != null && UserProcs.isPair(friend, a, b) && "2".equals(friend.getString("relationshipTag"))) {
				return friend;
			}
		}
		return null;
	}

	private static JSONArray answer(String result, String msg) throws Exception {
		return new JSONArray().put(new JSONObject().put("result", result).put("msg", msg));
	}
}
