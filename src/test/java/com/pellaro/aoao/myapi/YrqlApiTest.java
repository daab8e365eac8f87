/*
 * Drives the app's YrqlApi and UserApi calls against the stub server from WithServer, and checks
 * feed order, likes, matches and scores through the server's backend maps. Each test makes users
 * with cards through card, switches the logged-in user with as, then makes calls. Callback results
 * come back on another thread and are handed over through the answers queue; answer takes them one
 * at a time. Calls that take no callback are awaited by polling the backend, as likeFrom does. The
 * before-step empties cards and likes, so a test's feed holds only the cards that test made.
 */
package com.pellaro.aoao.myapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pellaro.WithServer;
import com.pellaro.aoao.json.JsonUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.UserProcs;

/** The server's card, match and score rules, as the app's calls meet them. */
@RunWith(RobolectricTestRunner.class)
public class YrqlApiTest extends WithServer {
	/**
	 * Capacity 10. add throws IllegalStateException once ten answers sit unread, so each call that
	 * takes a callback is followed by answer().
	 */
	private final BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(10);

	@Before
	public void noCardsNorLikes() {
		server.backend.cards.clear();
		server.backend.likes.clear();
	}

	/** The id of the like from user, once the server has it. */
	private static String likeFrom(JSONObject user) throws Exception {
		// Polls every 20 ms for up to 10 seconds, because YrqldoLike takes no callback and its
		// request ends in the background. Gives null if no like from that user arrives in time.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			for (JSONObject like : server.backend.likes.values())
				if (like.getString("fromUser").equals(user.getString("userId")))
					return like.getString("likeId");
		}
		return null;
	}

	private DmCallback cb() {
		return new DmCallback() {
			@Override
			public void onSucc(Object result) {
				// A null result is stored as the string "null", because the queue rejects null
				// elements and poll uses null to mean a timeout.
				answers.add(result == null ? "null" : result);
			}
		};
	}

	private Object answer() throws Exception {
		// Gives null after 10 seconds without an answer, which makes the caller's next use of it
		// fail.
		return answers.poll(10, TimeUnit.SECONDS);
	}

	/** The app is logged in as user, of that sex and city. */
	private static void as(JSONObject user, String sex, String city) throws Exception {
		// Sets the static login fields that the API classes read. A null sex or city is not put
		// into the JSON at all, so myInfo then has no such key.
		UserApi.dreamUsrId = user.getString("userId");
		UserApi.huanXinId = user.getString("huanXinId");
		UserApi.myInfo = new JsonUser(new JSONObject().put("userId", UserApi.dreamUsrId).put("sex", sex).put("city", city));
	}

	/** A new user of that sex and city with a card made at time. */
	private static JSONObject card(String sex, String city, long time) throws Exception {
		// "1" plus a fresh backend id gives each user a distinct login name.
		JSONObject user = UserProcs.addUser(server, "1" + server.backend.newId(), "pw").put("sex", sex).put("city", city);
		String msgId = server.backend.newId();
		// The card's time decides its place in the feed and its text is its city. The image path
		// comes from the msgId and is also kept on the user as yrqlMsgUrl, so a test can pass it
		// as the liker's picture.
		server.backend.cards.put(msgId, new JSONObject().put("msgId", msgId).put("userId", user.getString("userId"))
				.put("imgUrl", "/img/" + msgId).put("text", city).put("sex", sex).put("time", time));
		return user.put("yrqlMsgId", msgId).put("yrqlMsgUrl", "/img/" + msgId);
	}

	private JSONArray feed(int numFr, String idsA) throws Exception {
		// numFr is the start position, 0 for the first page and 50 for the next. idsA is a
		// comma-framed list of already seen msgIds, such as ",id,".
		YrqlApi.getYrqlList(cb(), numFr, idsA, ",");
		return (JSONArray) answer();
	}

	private static List<String> ids(JSONArray rows) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++)
			ids.add(rows.getJSONObject(i).getString("msgId"));
		return ids;
	}

	@Test
	public void feedGivesLikesFirstThenTheOtherSexByPlaceAndTimeLeavingOutWhatIsSeenOrDone() throws Exception {
		// Card times make later cards newer: me at 0, the nine named cards at 1 to 9, then 49
		// cards from another place at 100 to 148.
		JSONObject me = card("M", "湖北,武汉", 0);
		JSONObject sameCity = card("F", "湖北,武汉", 1);
		JSONObject sameProvince = card("F", "湖北,宜昌", 2);
		JSONObject elsewhere = card("F", "广东,广州", 3);
		JSONObject man = card("M", "湖北,武汉", 4);
		JSONObject seen = card("F", "湖北,武汉", 5);
		JSONObject liked = card("F", "湖北,武汉", 6);
		JSONObject reported = card("F", "湖北,武汉", 7);
		JSONObject friend = card("F", "湖北,武汉", 8);
		JSONObject liker = card("F", "广东,广州", 9);
		UserProcs.addFriend(server, me.getString("userId"), friend.getString("userId"), "1");
		List<String> newer = new ArrayList<String>();
		for (int i = 0; i < 49; i++)
			newer.add(card("F", "北京,北京", 100 + i).getString("yrqlMsgId"));

		as(liker, "F", "广东,广州");
		YrqlApi.YrqldoLike(me.getString("yrqlMsgId"), "你好", liker.getString("yrqlMsgUrl"));
		as(me, "M", "湖北,武汉");
		YrqlApi.YrqldoLike(liked.getString("yrqlMsgId"), "hi", me.getString("yrqlMsgUrl"));
		// The card reported here is expected to stay out of my feed from now on.
		YrqlApi.doDelete(reported.getString("yrqlMsgId"), "0", cb());
		answer();
		// Waits until both likes reach the server, because YrqldoLike returns before its request
		// ends.
		likeFrom(me);
		likeFrom(liker);

		JSONArray first = feed(0, "," + seen.getString("yrqlMsgId") + ",");
		JSONObject like = first.getJSONObject(0);
		assertEquals(liker.getString("yrqlMsgId"), like.getString("msgId"));
		// The pending like leads the first page as a row of type B, with the like's text and its
		// own like id.
		assertEquals("B", like.getString("msgType"));
		assertEquals("你好", like.getString("text"));
		assertFalse("0".equals(like.getString("likeId")));
		List<String> page = ids(first).subList(1, first.length());
		assertEquals(50, page.size());
		// Same city ranks before same province, and both rank before the rest, which run newest
		// first, so the card at time 148 comes third.
		assertEquals(sameCity.getString("yrqlMsgId"), page.get(0));
		assertEquals(sameProvince.getString("yrqlMsgId"), page.get(1));
		assertEquals(newer.get(48), page.get(2));
		JSONArray second = feed(50, "," + seen.getString("yrqlMsgId") + ",");
		// The second page holds the two cards left: the oldest far card at 100, then elsewhere at
		// 3. The liker's card shows only as the like row, and the seen, liked, reported and friend
		// cards never show.
		assertEquals(List.of(newer.get(0), elsewhere.getString("yrqlMsgId")), ids(second));
		// Ordinary rows carry likeId "0".
		assertEquals("0", second.getJSONObject(1).getString("likeId"));

		// With no sex set, the other-sex filter is off, and the male card appears across the two
		// pages.
		as(me, null, null);
		List<String> all = ids(feed(0, ","));
		all.addAll(ids(feed(50, ",")));
		assertTrue(all.contains(man.getString("yrqlMsgId")));
	}

	@Test
	public void aTakenLikeMakesOneCoupleAndScoresAverageWithTagCounts() throws Exception {
		JSONObject a = card("F", "湖北,武汉", 1);
		JSONObject b = card("M", "湖北,武汉", 2);
		as(b, "M", null);
		YrqlApi.YrqldoLike(a.getString("yrqlMsgId"), "hi", b.getString("yrqlMsgUrl"));
		as(a, "F", null);
		String likeId = likeFrom(b);
		// The same like is taken twice, yet only one friend must result.
		YrqlApi.YrqldoMatch(likeId);
		YrqlApi.YrqldoMatch(likeId);
		// Fixed wait, because YrqldoMatch takes no callback.
		Thread.sleep(500);
		UserApi.getFriendList(cb());
		JSONArray friends = (JSONArray) answer();
		assertEquals(1, friends.length());
		assertEquals(b.getString("userId"), friends.getJSONObject(0).getString("userId"));
		assertEquals("2", friends.getJSONObject(0).getString("relationshipTag"));
		JSONObject match = server.backend.matches.get(friends.getJSONObject(0).getString("matchId"));
		// A new match starts on the first of its comma-separated tasks.
		assertEquals(match.getString("taskIds").split(",")[0], match.getString("currentTaskId"));
		for (JSONObject user : new JSONObject[] { a, b }) {
			// Both users are sent a yrql_match command that names b as aUserId.
			String cmds = server.relay.waiting(user.getString("huanXinId")).toString();
			assertTrue(cmds.contains("\"action\":\"yrql_match\"") && cmds.contains("\"aUserId\":\"" + b.getString("userId")));
		}

		String tarId = b.getString("userId");
		YrqlApi.doYrqlScore(tarId, "8.0", "超好聊", "TIMEOUT", cb());
		answer();
		// Each fresh user is a different scorer.
		as(card("F", null, 3), "F", null);
		YrqlApi.doYrqlScore(tarId, "4.0", "超好聊", "DELETE", cb());
		answer();
		as(card("F", null, 4), "F", null);
		YrqlApi.doYrqlScore(tarId, null, "温柔", "DELETE", cb());
		answer();
		JSONObject scored = server.backend.users.get(tarId);
		// The null score adds its tag but no score, so the average is (8 + 4) / 2 = 6.
		assertEquals(6.0, scored.getDouble("yrqlScore"), 0);
		assertEquals("超好聊x2,温柔x1", scored.getString("yrqlTags"));
		as(a, "F", null);
		// The same scorer again replaces their earlier 8.0 and its tag, so the scores are 10 and
		// 4, giving 7, and the tag counts become 2 and 1, listed highest first.
		YrqlApi.doYrqlScore(tarId, "10.0", "温柔", "TIMEOUT", cb());
		answer();
		assertEquals(7.0, scored.getDouble("yrqlScore"), 0);
		assertEquals("温柔x2,超好聊x1", scored.getString("yrqlTags"));
	}
}
