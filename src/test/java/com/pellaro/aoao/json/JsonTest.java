/*
 * Unit tests of the JSON wrappers JsonUser, JsonLoginRsl, JsonYrqlData and JsonYrqlTask, with no
 * server involved. They check that fields are read whatever JSON type they arrive in and that
 * edits write back into the held object. They also cover the values derived from the raw fields:
 * lover status and time left, avatar suffixes, the login answer's static settings, the set of
 * deleted card ids and the last-task test.
 */
package com.pellaro.aoao.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonTest {

	@Test
	public void fieldsAreReadWhateverTypeTheServerSendsAndWrittenBack() throws Exception {
		// The id arrives as a number while age, score and time arrive as strings, and city is JSON
		// null. The getters convert each one, and the unknown "extra" key must survive.
		JsonUser user = new JsonUser(new JSONObject(
				"{\"userId\":12,\"age\":\"23\",\"yrqlScore\":\"7.5\",\"city\":null,\"yrqlTimeLeft\":\"3600\",\"extra\":\"kept\"}"));
		assertEquals("12", user.getUserId());
		assertEquals(23, user.getAge());
		assertEquals(7.5, user.getYrqlScore(), 0);
		assertNull(user.getCity());
		assertEquals(Long.valueOf(3600), user.getYrqlTimeLeft());
		// An age that does not parse reads as 0 rather than failing.
		assertEquals(0, new JsonUser(new JSONObject("{\"age\":\"old\"}")).getAge());
		user.setUserName("小明");
		user.setTxImage(null);
		JSONObject json = user.getJson();
		assertEquals("小明", json.getString("userName"));
		assertEquals("kept", json.getString("extra"));
		// Setting txImage to null removes the key. Neither of the other two keys is present in the
		// written JSON.
		assertFalse(json.has("txImage") || json.has("specialBtn") || json.has("imageSrc"));
		assertEquals(23, new JsonUser(json).getAge());
	}

	@Test
	public void onlyLoversHaveTimeLeftAndAvatarsFromUpYunGetSuffixes() throws Exception {
		JsonUser friend = new JsonUser(new JSONObject("{\"relationshipTag\":\"1\",\"txImage\":\"http://a.b/1.jpg\"}"));
		JsonUser lover = new JsonUser(new JSONObject(
				"{\"relationshipTag\":\"2\",\"yrqlTimeLeft\":90061,\"txImage\":\"http://x.upaiyun.com/1.jpg\"}"));
		assertFalse(friend.isYrql());
		// Time left is read only for tag "2". Tag "1" gives null even though the value would
		// parse.
		assertNull(friend.getYrqlTimeLeft());
		assertEquals("http://a.b/1.jpg", friend.getTxImageHd());
		assertTrue(lover.isYrql());
		assertEquals("25:01:01", lover.getYrqlTimeLeftStr2());
		assertEquals("剩余25小时1分", lover.getYrqlTimeLeftStr());
		// Only the upaiyun address gets the "!min" and "!hd" suffixes. The other host is returned
		// unchanged.
		assertEquals("http://x.upaiyun.com/1.jpg!min", lover.getTxImage());
		assertEquals("http://x.upaiyun.com/1.jpg!hd", lover.getTxImageHd());
		JsonUser heart = JsonUser.getYrqlBtn();
		assertEquals("btnYrql", heart.getHuanXinId());
		assertFalse(heart.isUser());
		assertEquals(Integer.valueOf(0), heart.getUnreadMsgCount());
	}

	@Test
	public void loginAnswerKeepsMyCardAndTheHelpersKeys() throws Exception {
		JsonLoginRsl refused = new JsonLoginRsl(new JSONObject("{\"result\":\"N\",\"msg\":\"密码错误\"}"));
		assertFalse(refused.isSucc());
		assertEquals("密码错误", refused.getMsg());
		JsonLoginRsl rsl = new JsonLoginRsl(new JSONObject("{\"result\":\"Y\",\"userId\":\"7\",\"user\":{\"userName\":\"阿花\"},"
				+ "\"yrqlMsgUrl\":\"http://h/1.jpg\",\"isMeBeDeleted\":true,\"autoReplyKeys\":{\"1003\":\"价格,多少钱\"}}"));
		// keep copies the card address, the deleted flag and the reply keys into static fields.
		// The comma list for id 1003 is split into two keys.
		rsl.keep();
		assertTrue(rsl.isSucc());
		assertEquals("阿花", rsl.getUser().getUserName());
		assertEquals("http://h/1.jpg", JsonLoginRsl.yrqlMsgUrl);
		assertTrue(JsonLoginRsl.isMeBeDeleted);
		assertArrayEquals(new String[] { "价格", "多少钱" }, JsonLoginRsl.getAutoReplyKeyMap().get("1003"));
	}

	@Test
	public void reportedCardsAreRememberedByExactId() {
		// An empty string counts as an empty status, and so does text that is not JSON.
		JsonYrqlData data = new JsonYrqlData("");
		assertTrue(data.isYrqlStatusEmpty());
		data.addDelId("12");
		data.setMyMsgUrl("http://h/2.jpg");
		JsonYrqlData read = new JsonYrqlData(data.getJson().toString());
		assertTrue(read.isMsgDel("12"));
		// "2" is not reported even though "12" contains it, so ids are matched whole.
		assertFalse(read.isMsgDel("2"));
		assertFalse(read.isYrqlStatusEmpty());
		assertTrue(new JsonYrqlData("not json").isYrqlStatusEmpty());
	}

	@Test
	public void theLastTaskIsKnownAlsoInAOneTaskList() throws Exception {
		assertTrue(new JsonYrqlTask(new JSONObject("{\"taskIds\":\"7\",\"currentTaskId\":\"7\"}")).isLastTaskOfStep());
		assertTrue(new JsonYrqlTask(new JSONObject("{\"taskIds\":\"6,7\",\"currentTaskId\":\"7\"}")).isLastTaskOfStep());
		// "7,17" ends with the character 7 but its last task is 17, so task ids are compared as
		// comma-separated elements.
		assertFalse(new JsonYrqlTask(new JSONObject("{\"taskIds\":\"7,17\",\"currentTaskId\":\"7\"}")).isLastTaskOfStep());
	}
}
