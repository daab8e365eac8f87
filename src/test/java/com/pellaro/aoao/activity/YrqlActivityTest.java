/*
 * Tests the card screen YrqlActivity: publishing a card, liking until the daily count runs out,
 * reporting cards, an empty deck, and scoring a couple whose day is over. Its waitFor runs the
 * main looper on by 20 ms per poll so timed posts fire while waiting. proc calls a server
 * procedure through DreamApi and blocks until its callback. userWithCard and proc put data on the
 * stub server before the app looks. openCards starts the screen through Core.showYrqlPage with a
 * source name and builds the activity from the intent it started. The card on show is
 * YrqlActivity.currentMsg, which WithLogin clears after each test.
 */
package com.pellaro.aoao.activity;

import static com.pellaro.aoao.activity.MainActivityTest.dialog;
import static com.pellaro.aoao.activity.MainActivityTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.pellaro.aoao.Core;
import com.pellaro.aoao.R;
import com.pellaro.aoao.myapi.DmCallback;
import com.pellaro.aoao.myapi.DreamApi;
import com.pellaro.aoao.myapi.UserApi;
import com.pellaro.aoao.utils.SystemUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.Main;
import stubserver.UserProcs;

@RunWith(RobolectricTestRunner.class)
public class YrqlActivityTest extends WithLogin {

	/** Waits, the phone's clock running on, until done. */
	public static void waitFor(String what, BooleanSupplier done) {
		MainActivityTest.waitFor(what, () -> {
			// Each poll first runs the main looper's clock 20 ms on, so delayed work on the main
			// thread happens during the wait.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return done.getAsBoolean();
		});
	}

	/** Calls a procedure as the app does, with these params, and waits for its answer. */
	public static void proc(String code, String... params) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		DreamApi.proc(code, new DmCallback() {
			@Override
			public void onSucc(Object result) {
				done.countDown();
			}
		}, params);
		// Waits at most 10 seconds. Only onSucc counts down, and the await's result is not
		// checked, so a failed call just ends by timeout.
		done.await(10, TimeUnit.SECONDS);
	}

	/** A new user with a card of that picture on the server. */
	public static JSONObject userWithCard(Main server, String phone, String url) throws Exception {
		JSONObject user = UserProcs.addUser(server, phone, "pw");
		// The phone number is sent as the card's text.
		proc("SJYRQLPUBLISHV2", "myId", user.getString("userId"), "url", url, "text", phone);
		return user;
	}

	static long likesOf(String userId) {
		// Counts the server's like rows whose fromUser is that user.
		return server.backend.likes.values().stream().filter(like -> userId.equals(like.optString("fromUser"))).count();
	}

	static YrqlActivity openCards(MainActivity main, String src) {
		Core.showYrqlPage(src);
		// The screen is built from the intent Core.showYrqlPage made the home start, so it gets
		// the source extras.
		return Robolectric.buildActivity(YrqlActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Picks a picture in the gallery and crops it, as the system's apps would. */
	static void pickPhoto(Activity screen) throws Exception {
		// The second entry of the picture menu is the gallery. Its result is a made-up content
		// Uri, and the crop that follows is answered by writing a 320 by 320 magenta JPEG to the
		// Uri in its output extra.
		screen.findViewById(R.id.yrqlBtnPicture).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.iosDialogItems)).getChildAt(1).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		Bitmap picture = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.MAGENTA);
		try (FileOutputStream out = new FileOutputStream(((Uri) crop.intent.getParcelableExtra("output")).getPath())) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void publishMyCardThenMatchTheOneWhoLikesIt() throws Exception {
		MainActivity main = loginAs("13700000001", "pw");
		waitFor("login", () -> main.slideMenu.hasInit);
		JSONObject other = userWithCard(server, "13700000002", server.address() + "/img/2.jpg");
		// The "info" source opens the screen for publishing my own card.
		YrqlActivity cards = openCards(main, "info");
		pickPhoto(cards);
		((TextView) cards.findViewById(R.id.inputFrmEditText)).setText("今天很开心");
		cards.findViewById(R.id.yrqlBtnSend).performClick();
		waitFor("my card", () -> cards.findViewById(R.id.yrqlCntMyMsgFrm).getVisibility() == View.VISIBLE);
		JSONObject me = server.backend.users.get(UserApi.dreamUsrId);
		assertEquals("今天很开心", me.getString("yrqlMsgText"));
		assertTrue(me.getString("yrqlMsgUrl").startsWith(server.address() + "/img/"));
		cards.finish();

		// The other user likes my card by its id before the deck opens, so liking that user's card
		// back should make a match.
		proc("SJYRQLLIKEV2", "myUsrId", other.getString("userId"), "tarMsgId", me.getString("yrqlMsgId"), "myText", "喜欢");
		YrqlActivity deck = openCards(main, "main");
		waitFor("deck", () -> YrqlActivity.currentMsg != null);
		assertEquals("用户0002", text(deck, R.id.yrqlUsrNameTextView));
		// The love tag marks a card whose author already liked mine.
		assertEquals(View.VISIBLE, deck.findViewById(R.id.yrqlTagLove).getVisibility());
		deck.findViewById(R.id.yrqlBtnLove).performClick();
		waitFor("match dialog", () -> dialog() != null && dialog().findViewById(R.id.custDCITText) != null
				&& ((TextView) dialog().findViewById(R.id.custDCITText)).getText().toString().equals("你与\"用户0002\"相互喜欢了对方，成为一日情侣"));
		String otherHx = other.getString("huanXinId");
		// The other user's relay queue holds a message naming me as bUserName.
		assertTrue(server.relay.waiting(otherHx).toString().contains("\"bUserName\":\"用户0001\""));
		waitFor("lover in the grid", () -> MainActivityTest.gridNames().contains("用户0002"));
	}

	@Test
	public void theDailyLikesRunOutAndAReportedCardGoes() throws Exception {
		userWithCard(server, "13700000011", server.address() + "/img/11.jpg");
		userWithCard(server, "13700000012", server.address() + "/img/12.jpg");
		userWithCard(server, "13700000010", server.address() + "/img/10.jpg");
		MainActivity main = loginAs("13700000010", "pw");
		waitFor("login", () -> main.slideMenu.hasInit);
		// Leaves one like for today, stored under a key per chat id as today's date and the count
		// joined by a comma.
		main.setAttr("yrqlLoveCountLeft-" + UserApi.huanXinId, SystemUtils.getSysDate() + ",1");
		YrqlActivity deck = openCards(main, "main");
		waitFor("deck", () -> YrqlActivity.currentMsg != null);
		String first = YrqlActivity.currentMsg.getMsgId();
		deck.findViewById(R.id.yrqlBtnLove).performClick();
		waitFor("next card", () -> !first.equals(YrqlActivity.currentMsg.getMsgId()));
		// One like spent leaves the count at 0.
		assertEquals("0", text(deck, R.id.yrqlLoveCountText));
		assertEquals(1, likesOf(UserApi.dreamUsrId));
		deck.findViewById(R.id.yrqlBtnLove).performClick();
		assertTrue(((TextView) dialog().findViewById(R.id.customDialogMessage)).getText().toString().startsWith("今天的24次机会用完啦"));
		dialog().findViewById(R.id.customDialogPositive).performClick();
		// A condition that is true at once just runs the looper one more step, so a late request
		// would land before the count below.
		waitFor("one like only", () -> true);
		assertEquals(1, likesOf(UserApi.dreamUsrId));

		String second = YrqlActivity.currentMsg.getMsgId();
		deck.findViewById(R.id.yrqlBtnDelete).performClick();
		dialog().findViewById(R.id.customDialogPositive).performClick();
		// The reported card's id is added to the user's hiddenCards, written between commas.
		waitFor("report", () -> server.backend.users.get(UserApi.dreamUsrId).optString("hiddenCards").equals("," + second + ","));
		waitFor("reported", () -> "已将该消息标志位垃圾".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(second.equals(YrqlActivity.currentMsg.getMsgId()));
	}

	@Test
	public void anEmptyDeckTakesTheKeyboardsActionKeyAndAReport() throws Exception {
		// The cards are copied, then put back in finally so other tests keep them even if the
		// empty-deck wait fails.
		java.util.Map<String, JSONObject> cards = new java.util.HashMap<>(server.backend.cards);
		server.backend.cards.clear(); // the other tests' cards are put back
		MainActivity main = loginAs("13700000030", "pw");
		waitFor("login", () -> main.slideMenu.hasInit);
		YrqlActivity deck = openCards(main, "main");
		try {
			waitFor("empty deck", () -> deck.findViewById(R.id.yrqlLoverEmptyImg).getVisibility() == View.VISIBLE);
		} finally {
			server.backend.cards.putAll(cards);
		}
		((TextView) deck.findViewById(R.id.inputFrmEditText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// With an empty deck, the keyboard's done action and the report button must be handled
		// with no card, leaving currentMsg null.
		deck.findViewById(R.id.yrqlBtnDelete).performClick();
		dialog().findViewById(R.id.customDialogPositive).performClick();
		assertEquals(null, YrqlActivity.currentMsg);
	}

	@Test
	public void anEndedCoupleIsScoredThenEnded() throws Exception {
		JSONObject me = UserProcs.addUser(server, "13700000020", "pw");
		JSONObject lover = UserProcs.addUser(server, "13700000021", "pw");
		UserProcs.addFriend(server, me.getString("userId"), lover.getString("userId"), "2")
				.put("startTime", System.currentTimeMillis() - UserProcs.yrqlMillis - 1000);
		// The couple's start time was set back by more than yrqlMillis, so at login the day is
		// already over and the scoring dialog shows.
		MainActivity main = loginAs("13700000020", "pw");
		waitFor("ended couple", () -> dialog() != null && dialog().findViewById(R.id.winYrqlIfKeepRatingBar) != null);
		assertEquals("你与\"用户0021\"的一日情侣已经结束",
				((TextView) dialog().findViewById(R.id.winYrqlIfKeepTxt)).getText().toString());
		View bar = dialog().findViewById(R.id.winYrqlIfKeepRatingBar);
		// Touches the rating bar at 70% of its width; Math.max keeps x positive when the bar has
		// no size, and the score 8.0 checked below comes from this point.
		float x = 0.7f * Math.max(1, bar.getWidth());
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
		((TextView) dialog().findViewById(R.id.winYrqlIfKeepEditTxt)).setText("超好聊");
		// The negative button sends the score and ends the couple instead of keeping it.
		dialog().findViewById(R.id.customDialogNegative).performClick();
		JSONObject scored = server.backend.users.get(lover.getString("userId"));
		// The typed tag reaches the lover's yrqlTags with a count, as 超好聊x1.
		waitFor("score", () -> "超好聊x1".equals(scored.optString("yrqlTags")));
		assertEquals(8.0, scored.getDouble("yrqlScore"), 0);
		assertFalse(MainActivityTest.gridNames().contains("用户0021"));
		String loverId = lover.getString("userId");
		// No friend row on the server has the lover as userB any more.
		assertTrue(server.backend.friends.values().stream().noneMatch(f -> loverId.equals(f.optString("userB"))));
	}
}
