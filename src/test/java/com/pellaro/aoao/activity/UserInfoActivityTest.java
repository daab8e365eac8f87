/*
 * Tests the profile screen UserInfoActivity and holds helpers the other screen tests import. home
 * logs in and waits for the slide menu, and next builds the activity the last intent started.
 * text, tap, find, ok and masked read views and drive the dialogs. Each test adds users to the
 * stub server, opens the home, then opens a profile: the logged-in user's own, or another user's
 * with a couple task step. It acts through dialogs and waits until the server's user object
 * changes and the progress mask goes. Tests that override a server procedure register the user
 * procedures again in finally.
 */
package com.pellaro.aoao.activity;

import static com.pellaro.aoao.activity.MainActivityTest.answerPrompt;
import static com.pellaro.aoao.activity.MainActivityTest.dialog;
import static com.pellaro.aoao.activity.MainActivityTest.gridNames;
import static com.pellaro.aoao.activity.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellaro.aoao.R;
import com.pellaro.aoao.adapter.UsrBtnAdapter;
import com.pellaro.aoao.element.wheelView.WheelView;
import com.pellaro.aoao.json.JsonUser;
import com.pellaro.aoao.json.JsonYrqlMsg;
import com.pellaro.aoao.myapi.UserApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.StandardCopyOption;

import stubserver.UserProcs;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest extends WithLogin {

	/** The home of the phone, logged in with its kept password. */
	public static MainActivity home(String phone) {
		// Keeps the phone's login so the home built next logs in by itself.
		MainActivityTest.keepLogin(phone);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Every test waits on the slide menu's hasInit flag before it uses the home.
		waitFor("login", () -> main.slideMenu.hasInit);
		return main;
	}

	/** The screen that from started last, in front. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		// The intent is consumed here, so each started screen can be built once. It is passed to
		// the new activity so it sees the same extras, and Class.forName loads the class its
		// component names.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return (T) Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()),
				intent).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Touches the view showing text in the dialogs on screen, the top one first. */
	static void tap(String text) {
		// Walks the shown dialogs from the newest, so a text present in two dialogs is tapped in
		// the one in front; dialogs no longer showing are skipped.
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog shown = ShadowDialog.getShownDialogs().get(i);
			View view = shown.isShowing() ? find(shown.getWindow().getDecorView(), text) : null;
			if (view != null) {
				view.performClick();
				return;
			}
		}
		// Failing with the text names the missing option in the test report.
		throw new AssertionError("no " + text);
	}

	/**
	 * Depth-first search: the view itself if it is a TextView with exactly that text, else each
	 * child in order; the first hit wins, and null means none.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	static void ok() {
		// Presses the positive button of the dialog on top; a dialog must be showing, or dialog()
		// gives null and this throws.
		dialog().findViewById(R.id.customDialogPositive).performClick();
	}

	/**
	 * The screen counts as masked while any ProgressDialog shows; tests wait for this to turn
	 * false before reading results.
	 */
	static boolean masked() {
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof ProgressDialog && shown.isShowing())
				return true;
		}
		return false;
	}

	@Test
	public void myNameFromTheSlideMenuIsKept() throws Exception {
		JSONObject me = UserProcs.addUser(server, "13700000001", "pw");
		MainActivity main = home("13700000001");
		main.findViewById(R.id.slideTxView).performClick();
		UserInfoActivity info = next(main);
		assertEquals("我的详细信息", text(info, R.id.myInfoTitle));
		info.findViewById(R.id.myInfoNameTr).performClick();
		answerPrompt("我的昵称", "小明");
		waitFor("name kept", () -> "小明".equals(me.optString("userName")) && !masked());
		assertEquals("小明", text(info, R.id.myInfoName));
		assertEquals("小明", UserApi.getMyInfo().getUserName());
	}

	@Test
	public void eachFieldIsPickedAndKept() throws Exception {
		JSONObject me = UserProcs.addUser(server, "13700000002", "pw");
		MainActivity main = home("13700000002");
		// Opening without a user shows the logged-in user's own profile, whose fields this test
		// edits.
		UserInfoActivity.open(main);
		UserInfoActivity info = next(main);
		// no city yet: the wheels show the first province and its first city
		info.findViewById(R.id.myInfoCityTr).performClick();
		ok();
		waitFor("city", () -> "北京,东城".equals(me.optString("city")) && !masked());
		// Wheel indices 19 and 1 are asserted below to give 广东,深圳 on the server.
		info.findViewById(R.id.myInfoCityTr).performClick();
		((WheelView) dialog().findViewById(R.id.wheelcity_country)).setCurrentItem(19);
		((WheelView) dialog().findViewById(R.id.wheelcity_city)).setCurrentItem(1);
		ok();
		waitFor("city", () -> "广东,深圳".equals(me.optString("city")) && !masked());
		assertEquals("广东,深圳", text(info, R.id.myInfoCity));
		info.findViewById(R.id.myInfoCityTr).performClick();
		// Reopening the picker with a city kept puts both wheels back at the same indices.
		assertEquals(19, ((WheelView) dialog().findViewById(R.id.wheelcity_country)).getCurrentItem());
		assertEquals(1, ((WheelView) dialog().findViewById(R.id.wheelcity_city)).getCurrentItem());
		dialog().findViewById(R.id.customDialogNegative).performClick();

		// The age picker reuses the wheel_profession id; index 11 gives age 25 on the server.
		info.findViewById(R.id.myInfoAgeTr).performClick();
		((WheelView) dialog().findViewById(R.id.wheel_profession)).setCurrentItem(11);
		ok();
		waitFor("age", () -> "25".equals(me.optString("age")) && !masked());
		info.findViewById(R.id.myInfoConstellationTr).performClick();
		tap("狮子座");
		ok();
		waitFor("constellation", () -> "狮子座".equals(me.optString("constellation")) && !masked());
		info.findViewById(R.id.myInfoProTr).performClick();
		((WheelView) dialog().findViewById(R.id.wheel_profession)).setCurrentItem(1);
		ok();
		waitFor("profession", () -> "互联网/IT".equals(me.optString("profession")) && !masked());
		assertEquals("25 狮子座 互联网/IT", text(info, R.id.myInfoAge) + " " + text(info, R.id.myInfoCostellaion) + " "
				+ text(info, R.id.myInfoPro));

		// three tags at most; one taken off again
		info.findViewById(R.id.myInfoTagTr).performClick();
		// Four tags are tapped against a limit of three. The fourth raises the message dialog
		// asserted below; the first ok closes it and the second confirms the three kept tags.
		for (String tag : new String[] { "逗你开心", "资深吃货", "疯狂旅行", "女汉子" })
			tap(tag);
		assertEquals("请选择最适合你的3个标签~", ((TextView) dialog().findViewById(R.id.customDialogMessage)).getText().toString());
		ok();
		ok();
		waitFor("tags", () -> "逗你开心,资深吃货,疯狂旅行".equals(me.optString("myTags")) && !masked());
		// Lets the main looper run 200 ms so the delayed redraw of the tag list is done before the
		// picker is opened again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		info.findViewById(R.id.myInfoTagTr).performClick();
		tap("逗你开心");
		ok();
		waitFor("tags", () -> "资深吃货,疯狂旅行".equals(me.optString("myTags")) && !masked());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the list is drawn again 100 ms later
		// Two tags remain on screen after one of the three was removed.
		assertEquals(2, ((ViewGroup) info.findViewById(R.id.myInfoTags)).getChildCount());
		// a tag of my own making
		info.findViewById(R.id.myInfoSportTr).performClick();
		// A custom tag is made through a prompt, and must then still be tapped to be picked.
		tap("创建我的标签");
		answerPrompt("自定义标签", "攀岩");
		tap("攀岩");
		ok();
		waitFor("sport", () -> "攀岩".equals(me.optString("sportLike")) && !masked());
		assertEquals(View.GONE, info.findViewById(R.id.myInfoSportHint).getVisibility());
	}

	/** Picks file in the gallery for the avatar; the crop tool gives it back as it is. */
	static void chooseAvatar(Activity info, File file) {
		// Opens the avatar menu and chooses its gallery entry.
		info.findViewById(R.id.myTx).performClick();
		tap("从相册中选取");
		// Two activities are started for result in turn, the gallery and then the crop tool. Each
		// gets the file's Uri back, and the file is also copied to the EXTRA_OUTPUT Uri when one
		// was asked for.
		for (int i = 0; i < 2; i++) {
			ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
			Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try {
				if (output != null)
					Files.copy(file.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
			// RESULT_OK with the file's Uri answers the request just popped, which makes the
			// screen start the next one.
			shadowOf(info).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		}
	}

	@Test
	public void avatarIsUploadedAndAFailedUpdateUnmasksThisScreen() throws Exception {
		// External storage must read as mounted for the avatar files to be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		JSONObject me = UserProcs.addUser(server, "13700000003", "pw");
		MainActivity main = home("13700000003");
		UserInfoActivity.open(main);
		UserInfoActivity info = next(main);
		// A drawable from the app's sources serves as the picture, found relative to the directory
		// the tests run in.
		File picture = new File("src/main/res/drawable/introduce_2.png");
		chooseAvatar(info, picture);
		// The upload counts as done once the server's avatar url lies under its image path and the
		// mask has gone.
		waitFor("avatar", () -> me.optString("txImage").startsWith(server.address() + "/img/") && !masked());
		assertEquals(me.optString("txImage"), UserApi.getMyInfo().getTxImage());

		server.backend.procedure("SJUSERUPDATE", params -> new JSONArray()); // an answer without its row
		try {
			// The second upload's update is refused, so the failure dialog must show and the mask
			// must still go.
			chooseAvatar(info, picture);
			waitFor("refusal", () -> dialog() != null && "上传图片失败".equals(
					((TextView) dialog().findViewById(R.id.customDialogMessage)).getText().toString()));
			waitFor("unmasked", () -> !masked());
		} finally {
			UserProcs.register(server);
		}
	}

	@Test
	public void evaluationsLeftOutAreDeleted() throws Exception {
		JSONObject me = UserProcs.addUser(server, "13700000004", "pw");
		String myId = me.getString("userId");
		// Three evaluations, two with the same tag; the picker is expected to group them as 超好聊x2
		// and 温柔x1.
		String[] given = { "超好聊", "温柔", "超好聊" };
		for (int i = 0; i < given.length; i++) {
			// Rows are keyed by index and target id, so key "1-" plus my id holds the 温柔
			// evaluation checked at the end.
			server.backend.scores.put(i + "-" + myId, new JSONObject().put("from", "x" + i).put("to", myId)
					.put("score", 8.0).put("tags", given[i]).put("action", "TIMEOUT"));
		}
		MainActivity main = home("13700000004");
		UserInfoActivity.open(main);
		UserInfoActivity info = next(main);
		// The hint shows while no evaluation has been chosen.
		assertEquals(View.VISIBLE, info.findViewById(R.id.myInfoYrqlTagHint).getVisibility());
		info.findViewById(R.id.myInfoYrqlTagTr).performClick();
		// The picker loads evaluations from the server, so the test waits until a grouped entry
		// appears.
		waitFor("evaluations", () -> dialog() != null && find(dialog().getWindow().getDecorView(), "温柔x1") != null);
		tap("超好聊x2");
		ok();
		waitFor("kept", () -> "超好聊x2".equals(me.optString("yrqlTags")) && !masked());
		assertEquals(View.GONE, info.findViewById(R.id.myInfoYrqlTagHint).getVisibility());
		assertEquals("超好聊x2", ((TextView) ((ViewGroup) info.findViewById(R.id.myInfoYrqlTag)).getChildAt(0)).getText());
		// The evaluation left out has its tags emptied on the server; its row is kept.
		assertEquals("", server.backend.scores.get("1-" + myId).getString("tags"));
	}

	/** Texts of the rows a couple task unlocks: constellation, profession, sport, footprint, evaluations. */
	static String rows(Activity info) {
		// The first two rows read their text views, which hold the lock message while locked. The
		// other three give a marker when their value view is visible, else their hint's text.
		return text(info, R.id.myInfoCostellaion) + "|" + text(info, R.id.myInfoPro) + "|"
				+ (info.findViewById(R.id.myInfoSport).getVisibility() == View.VISIBLE ? "sport" : text(info, R.id.myInfoSportHint))
				+ "|" + (info.findViewById(R.id.myInfoFootprint).getVisibility() == View.VISIBLE ? "footprint"
						: text(info, R.id.myInfoFootprintHint))
				+ "|" + (info.findViewById(R.id.myInfoYrqlTag).getVisibility() == View.VISIBLE ? "evaluations"
						: text(info, R.id.myInfoYrqlTagHint));
	}

	@Test
	public void othersFieldsAreLockedByTheCoupleTaskStep() throws Exception {
		JSONObject me = UserProcs.addUser(server, "13700000005", "pw");
		JSONObject lover = UserProcs.addUser(server, "13700000006", "pw");
		// The lover's fields are set on the server object before login, so the screen loads them.
		lover.put("constellation", "狮子座").put("profession", "金融").put("sportLike", "游泳").put("footprint", "三亚")
				.put("yrqlTags", "温柔x1");
		UserProcs.addFriend(server, me.getString("userId"), lover.getString("userId"), "2");
		MainActivity main = home("13700000005");
		waitFor("friends", () -> gridNames().contains("用户0006"));
		JsonUser loverUser = UsrBtnAdapter.getUser(lover.getString("userId"));
		// The third argument is the couple task step. At step 3 the first two rows show values and
		// rows 3 to 5 name the task that unlocks them; row n opens once the step passes n.
		UserInfoActivity.open(main, loverUser, 3);
		UserInfoActivity info = next(main);
		assertEquals("狮子座|金融|情侣任务3解锁|情侣任务4解锁|情侣任务5解锁", rows(info));
		assertEquals(View.VISIBLE, info.findViewById(R.id.myInfYrqlDtl).getVisibility());
		info.findViewById(R.id.myInfoSportTr).performClick();
		// Tapping a locked row only raises a toast.
		assertEquals("成为一日情侣后，开启任务，解锁资料", ShadowToast.getTextOfLatestToast());
		UserInfoActivity.open(main, loverUser, 1);
		assertEquals("情侣任务1解锁|情侣任务2解锁|情侣任务3解锁|情侣任务4解锁|情侣任务5解锁", rows(next(main)));
		UserInfoActivity.open(main, loverUser, 6);
		assertEquals("狮子座|金融|sport|footprint|evaluations", rows(next(main)));
		loverUser.setRelationshipTag("1"); // a friend's profile shows all, whatever the step
		UserInfoActivity.open(main, loverUser, 1);
		assertEquals("狮子座|金融|sport|footprint|evaluations", rows(next(main)));
		// a card's author: all locked, nothing to report or delete
		UserInfoActivity.open(main, new JsonYrqlMsg(new JSONObject(lover.toString()).put("msgId", "1").put("imgUrl", "x")));
		Activity card = next(main);
		assertEquals("情侣任务1解锁|情侣任务2解锁|情侣任务3解锁|情侣任务4解锁|情侣任务5解锁", rows(card));
		assertEquals(View.GONE, card.findViewById(R.id.myInfoReportBtn).getVisibility());
	}

	/** Whether the server keeps a and b as friends or a couple. */
	static boolean paired(JSONObject a, JSONObject b) {
		// Compares the pair as sets, so it does not matter which user a row holds as userA or
		// userB.
		for (JSONObject friend : server.backend.friends.values()) {
			if (java.util.Set.of(friend.optString("userA"), friend.optString("userB")).equals(
					java.util.Set.of(a.optString("userId"), b.optString("userId"))))
				return true;
		}
		return false;
	}

	@Test
	public void reportDeletesTheFriendOnBothSidesWithTheReason() throws Exception {
		JSONObject me = UserProcs.addUser(server, "13700000007", "pw");
		JSONObject friend = UserProcs.addUser(server, "13700000008", "pw");
		UserProcs.addFriend(server, me.getString("userId"), friend.getString("userId"), "1");
		MainActivity main = home("13700000007");
		waitFor("friends", () -> gridNames().contains("用户0008"));
		// what the cards' score procedure is told (the report is one of its scores)
		java.util.List<java.util.Map<String, String>> reported = new java.util.concurrent.CopyOnWriteArrayList<>();
		// Replaces the score procedure with one that records its params and answers one empty row.
		// The list is copy-on-write because it is read from the test thread while the server adds
		// to it.
		server.backend.procedure("SJYRQLSCORE", params -> {
			reported.add(params);
			return new JSONArray().put(new JSONObject());
		});
		UserInfoActivity.open(main, UsrBtnAdapter.getUser(friend.getString("userId")));
		UserInfoActivity info = next(main);
		info.findViewById(R.id.myInfoReportBtn).performClick();
		tap("发送色情内容");
		// Choosing a report reason leads straight to the friend-delete confirmation.
		assertEquals("确定要删除该好友吗？", ((TextView) dialog().findViewById(R.id.customDialogMessage)).getText().toString());
		ok();
		waitFor("report", () -> reported.size() == 1);
		assertEquals("REPORT 发送色情内容 " + friend.getString("userId"), reported.get(0).get("action") + " "
				+ reported.get(0).get("tags") + " " + reported.get(0).get("tarId"));
		// After the report the screen finishes, the friend leaves the grid and the server's rows,
		// and the relay holds a friend_change_delete message for the friend.
		assertTrue(info.isFinishing());
		waitFor("grid", () -> !gridNames().contains("用户0008"));
		assertFalse(paired(me, friend));
		assertTrue(server.relay.waiting(friend.getString("huanXinId")).toString().contains("friend_change_delete"));
	}

	@Test
	public void endingACoupleFromTheProfile() throws Exception {
		JSONObject me = UserProcs.addUser(server, "13700000009", "pw");
		JSONObject lover = UserProcs.addUser(server, "13700000010", "pw");
		// The couple is stored with the lover as userA; paired still finds it.
		UserProcs.addFriend(server, lover.getString("userId"), me.getString("userId"), "2");
		MainActivity main = home("13700000009");
		waitFor("friends", () -> gridNames().contains("用户0010"));
		UserInfoActivity.open(main, UsrBtnAdapter.getUser(lover.getString("userId")), 1);
		UserInfoActivity info = next(main);
		info.findViewById(R.id.myInfoDeleteUsr).performClick();
		ok();
		// Ending the couple closes the profile and removes the lover from the home grid.
		waitFor("ended", () -> info.isFinishing() && !gridNames().contains("用户0010"));
		assertFalse(paired(me, lover));
	}
}
