/*
 * Logs in to the home page through its prompts, or through a login kept in preferences, against
 * the test server. It then checks the friend grid, the best-lover panel, logout, and that every
 * screen opens. waitFor, dialog, answerPrompt and keepLogin are static so ChatActivityTest and
 * FAQActivityTest can reuse them. Work the app does off the main thread shows only after the main
 * looper has run, so checks poll through waitFor.
 */
package com.pellaro.aoao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.pellaro.aoao.AttrKeys;
import com.pellaro.aoao.Core;
import com.pellaro.aoao.R;
import com.pellaro.aoao.adapter.UsrBtnAdapter;
import com.pellaro.aoao.element.dialog.CustomDialog;
import com.pellaro.aoao.json.JsonUser;
import com.pellaro.aoao.myapi.UserApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.UserProcs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends WithLogin {

	/**
	 * Polls done for up to 10 s of wall time and fails with what was awaited. Each turn runs the
	 * main looper's posted work, then sleeps 20 ms so background threads such as server calls can
	 * progress. If done is already true, nothing is run.
	 */
	public static void waitFor(String what, BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end)
				fail("waited for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The app's dialog on top, if one shows. */
	static Dialog dialog() {
		// Scans from the newest shown dialog back to the oldest. It skips dismissed dialogs and
		// any that are not CustomDialog, and returns null when no such dialog shows.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof CustomDialog && shown.get(i).isShowing())
				return shown.get(i);
		}
		return null;
	}

	/** Types text into the showing prompt and presses its OK button. */
	static void answerPrompt(String title, String text) {
		// The password prompt appears only after the phone has been handled, so each answer waits
		// for its own prompt by title.
		waitFor("prompt " + title, () -> dialog() != null
				&& title.equals(((TextView) dialog().findViewById(R.id.customDialogTitle)).getText().toString()));
		Dialog prompt = dialog();
		((EditText) prompt.findViewById(R.id.elPromptEditext)).setText(text);
		prompt.findViewById(R.id.customDialogPositive).performClick();
	}

	/** Keeps the phone and the password "pw" as a past login does. */
	public static void keepLogin(String phone) {
		// commit writes synchronously, so a MainActivity built right after already reads the phone
		// and password.
		RuntimeEnvironment.getApplication().getSharedPreferences("AOAO", Context.MODE_PRIVATE).edit()
				.putString(AttrKeys.USER_PHONE_KEY, phone).putString(AttrKeys.USER_PASSWORD_KEY, "pw").commit();
	}

	static MainActivity loginAs(String phone, String password) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The phone is asked first, then the password, in that order.
		answerPrompt("请输入手机号", phone);
		answerPrompt("请输入密码", password);
		return activity;
	}

	static List<String> gridNames() {
		List<String> names = new ArrayList<String>();
		for (JsonUser user : UsrBtnAdapter.usrList)
			names.add(user.getUserName());
		return names;
	}

	@Test
	public void newPhoneRegistersThroughThePromptsAndSeesItsMenu() {
		MainActivity activity = loginAs("13800000001", "secret");
		waitFor("login", () -> activity.slideMenu.hasInit);
		// A new user is named after the last four digits of the phone, as 13800000001 gives
		// 用户0001.
		assertEquals("用户0001", UserApi.getMyInfo().getUserName());
		assertEquals("13800000001", activity.getAttr(AttrKeys.USER_PHONE_KEY));
		// A new user's grid gets two entries: the fixed first entry and the helper friend.
		waitFor("the helper, a new user's friend", () -> gridNames().size() == 2);
		assertEquals("[一日情侣, 恋爱君小助手]", gridNames().toString());
		assertEquals("用户0001", ((TextView) activity.findViewById(R.id.slideMyName)).getText().toString());
		assertTrue(activity.slideMenu.isMainScreenShowing());
		((View) activity.findViewById(R.id.homeInputFrame).findViewById(R.id.inputFrmTopBtnLeft)).performClick();
		assertFalse(activity.slideMenu.isMainScreenShowing());
	}

	@Test
	public void keptLoginShowsFriendsAndTheBestLover() throws Exception {
		JSONObject me = UserProcs.addUser(server, "13800000002", "pw");
		JSONObject friend = UserProcs.addUser(server, "13800000003", "pw");
		JSONObject lover = UserProcs.addUser(server, "13800000004", "pw");
		UserProcs.addFriend(server, me.getString("userId"), friend.getString("userId"), "1");
		UserProcs.addFriend(server, lover.getString("userId"), me.getString("userId"), "2");
		JSONObject gone = UserProcs.addUser(server, "13800000008", "pw");
		// This lover's start is 25 × 3600 × 1000 = 90,000,000 ms ago, past one day, so they are
		// left out of the grid of three and of the best lover.
		UserProcs.addFriend(server, gone.getString("userId"), me.getString("userId"), "2")
				.put("startTime", System.currentTimeMillis() - 25 * 3600 * 1000L);
		keepLogin("13800000002");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("friends", () -> UsrBtnAdapter.usrList.size() == 3);
		assertTrue(gridNames().containsAll(List.of("一日情侣", "用户0003", "用户0004")));
		waitFor("best lover", () -> "用户0004".equals(((TextView) activity.findViewById(R.id.bestYrqlName)).getText().toString()));
		// Three seconds of looper time let the panel's countdown run. Since the lover was added
		// just now, it still starts at 23:59.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, activity.mainBestYrqlFrm.getVisibility());
		assertTrue(((TextView) activity.findViewById(R.id.bestYrqlTimeLeft)).getText().toString().startsWith("23:59"));
	}

	@Test
	public void aClosedHomeNoLongerRefreshesItsBestLover() throws Exception {
		JSONObject me = UserProcs.addUser(server, "13800000009", "pw");
		JSONObject lover = UserProcs.addUser(server, "13800000010", "pw");
		UserProcs.addFriend(server, lover.getString("userId"), me.getString("userId"), "2");
		keepLogin("13800000009");
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		TextView timeLeft = home.get().findViewById(R.id.bestYrqlTimeLeft);
		waitFor("best lover", () -> timeLeft.getText().length() > 0);
		// After destroy, a timer must no longer write the time left. The text is cleared and 5.5 s
		// of real time pass before the looper runs, and the text stays empty.
		home.pause().stop().destroy();
		timeLeft.setText("");
		Thread.sleep(5500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", timeLeft.getText().toString());
	}

	@Test
	public void wrongPasswordIsRefusedAndLogoutAsksAgain() throws Exception {
		UserProcs.addUser(server, "13800000005", "right");
		MainActivity activity = loginAs("13800000005", "wrong");
		// The refusal shows as a message dialog, and its OK button brings the phone prompt back.
		waitFor("refusal", () -> dialog() != null && ((TextView) dialog().findViewById(R.id.customDialogMessage))
				.getText().toString().contains("密码错误"));
		dialog().findViewById(R.id.customDialogPositive).performClick();
		answerPrompt("请输入手机号", "13800000005");
		answerPrompt("请输入密码", "right");
		waitFor("login", () -> activity.slideMenu.hasInit);

		activity.Logout();
		// Logout clears the kept password to "" and the current user's info, then asks for the
		// phone again.
		assertEquals("", activity.getAttr(AttrKeys.USER_PASSWORD_KEY));
		assertEquals(null, UserApi.getMyInfo());
		assertNotNull(dialog());
		assertEquals("请输入手机号", ((TextView) dialog().findViewById(R.id.customDialogTitle)).getText().toString());
	}

	/** Opens every screen of the manifest the way the app does, from the logged-in home. */
	@Test
	public void everyScreenOpens() throws Exception {
		JSONObject me = UserProcs.addUser(server, "13800000006", "pw");
		JSONObject friend = UserProcs.addUser(server, "13800000007", "pw");
		UserProcs.addFriend(server, me.getString("userId"), friend.getString("userId"), "1");
		MainActivity main = loginAs("13800000006", "pw");
		waitFor("friends", () -> UsrBtnAdapter.usrList.size() == 2);
		JsonUser friendUser = UsrBtnAdapter.usrList.get(1);
		// Each entry opens one screen the way the app does. MenuActivity needs the position and
		// the message type's ordinal as extras.
		Runnable[] opens = {
				() -> Core.showChatPage(main, friendUser),
				() -> UserInfoActivity.open(main),
				() -> UserInfoActivity.open(main, friendUser),
				() -> main.openMyInfoAct(friendUser.getUserId()),
				() -> Core.showYrqlPage("info"),
				() -> main.opendFaqAct(),
				() -> main.openIntroduce(),
				() -> main.startActivity(new Intent(main, SetupActivity.class)),
				() -> main.startActivity(new Intent(main, AddFriendActivity.class)),
				() -> main.startActivity(new Intent(main, SearchActivity.class)),
				() -> main.startActivityForResult(new Intent(main, MenuActivity.class).putExtra("position", 0)
						.putExtra("type", EMMessage.Type.TXT.ordinal()), 1) };
		List<String> opened = new ArrayList<String>();
		for (Runnable open : opens) {
			open.run();
			// Robolectric records each started intent without launching it, so the screen is built
			// from its component's class name.
			Intent intent = shadowOf(main).getNextStartedActivity();
			Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
					intent.getComponent().getClassName()), intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			// A screen that finishes itself while starting fails the test, which names it.
			assertFalse(screen.getClass().getSimpleName(), screen.isFinishing());
			opened.add(screen.getClass().getSimpleName());
		}
		assertEquals("[ChatActivity, UserInfoActivity, UserInfoActivity, MyInfoActivity, YrqlActivity, FAQActivity, "
				+ "IntroduceActivity, SetupActivity, AddFriendActivity, SearchActivity, MenuActivity]", opened.toString());
	}
}
