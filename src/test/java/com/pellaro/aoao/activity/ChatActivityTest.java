/*
 * Drives the chat screens under Robolectric against the test server inherited from WithLogin. Each
 * test logs in as a new user whose friend (or one-day lover) also exists only for that test.
 * Messages from the friend are queued on server.relay, and anything the app sends is read back
 * from relay.waiting for the friend's huanXinId. The app's work spans background threads and the
 * main looper, so each check waits with MainActivityTest.waitFor until the screen or the relay
 * reaches the expected state. ViewAdapter2 is tested on its own, over a hand-built message list in
 * a bare activity.
 */
package com.pellaro.aoao.activity;

import static com.pellaro.aoao.activity.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.VoiceRecorder;
import com.pellaro.aoao.Core;
import com.pellaro.aoao.R;
import com.pellaro.aoao.adapter.UsrBtnAdapter;
import com.pellaro.aoao.adapter.ViewAdapter2;
import com.pellaro.aoao.contrler.HxMsgHandler;
import com.pellaro.aoao.contrler.MsgTimeContrler;
import com.pellaro.aoao.element.ExpandGridView;
import com.pellaro.aoao.element.PressSpeaker;
import com.pellaro.aoao.element.XListView;
import com.pellaro.aoao.myapi.UserApi;
import com.pellaro.aoao.utils.ImageUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import stubserver.UserProcs;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends WithLogin {
	/**
	 * Counts logins across the class so that every test's me and friend get phone numbers no
	 * earlier test used. Because of the pre-increment, the first login ends both numbers in 1.
	 */
	private static int phones;
	private JSONObject me;
	private JSONObject friend;
	private MainActivity main;

	@Before
	public void phoneWithStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// HxMsgHandler keeps its MsgTimeContrler in a static field, so a new one is set before
		// each test to keep message timing from carrying over from an earlier test.
		ReflectionHelpers.setStaticField(HxMsgHandler.class, "timeContrler", new MsgTimeContrler());
	}

	/** I log in on the home page with a friend (relationshipTag "1") or a one-day lover ("2"). */
	private void login(String relationshipTag) throws Exception {
		me = UserProcs.addUser(server, "1360000000" + (++phones), "pw");
		friend = UserProcs.addUser(server, "1361000000" + phones, "pw");
		UserProcs.addFriend(server, me.getString("userId"), friend.getString("userId"), relationshipTag);
		MainActivityTest.keepLogin(me.getString("phone"));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The grid holds one entry ahead of the friend, so two entries mean the friend has arrived
		// (openChat takes index 1). The chat login must also be done before any message can go
		// through the relay.
		waitFor("the friend and the chat login", () -> UsrBtnAdapter.usrList.size() == 2 && EMChat.getInstance().isLoggedIn());
	}

	/** Opens the chat with the friend the way the home grid does. */
	private ActivityController<ChatActivity> openChat() {
		Core.showChatPage(main, UsrBtnAdapter.usrList.get(1));
		// Robolectric records the intent that showChatPage starts but does not launch it, so the
		// test builds ChatActivity from that intent itself.
		return Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	private void fromFriend(String text) throws Exception {
		server.relay.queueText(friend.getString("huanXinId"), me.getString("huanXinId"), text);
	}

	private List<JSONObject> atFriend() throws Exception {
		return server.relay.waiting(friend.getString("huanXinId"));
	}

	private static String text(Object message) {
		// Throws ClassCastException for any message whose body is not text.
		return ((TextMessageBody) ((EMMessage) message).getBody()).getMessage();
	}

	private static File picture() throws Exception {
		File file = File.createTempFile("picture", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 8×8 JPEG is enough for the gallery, crop and send paths, which only pass the
			// file along.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	@Test
	public void textStickerVoiceAndGalleryPictureReachTheFriendThroughTheRelay() throws Exception {
		login("1");
		ChatActivity chat = openChat().get();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好");
		chat.findViewById(R.id.btn_send).performClick();

		chat.findViewById(R.id.iv_emoticons_normal).performClick();
		ViewPager pager = chat.findViewById(R.id.vPager);
		// Page 3 of the pager is the stickers' tab, as the tab's white background confirms after
		// the looper runs the page change.
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.WHITE, ((ColorDrawable) chat.findViewById(R.id.expressionBtn2).getBackground()).getColor()); // swiped to the stickers' tab
		// Sticker pages are recognised by their first item. Clicking position 6 gives the
		// stickerCode 6 expected in "TXT [表情]6".
		for (int i = 0; i < pager.getChildCount(); i++) {
			ExpandGridView grid = pager.getChildAt(i).findViewById(R.id.gridview);
			if ("white_bear_1".equals(grid.getAdapter().getItem(0)))
				grid.performItemClick(null, 6, 6); // white_bear_7
		}

		chat.findViewById(R.id.btn_set_mode_voice).performClick();
		View speak = chat.findViewById(R.id.btn_press_to_speak);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The recorder starts on ACTION_DOWN, so its file path exists only after the press.
		VoiceRecorder recorder = ((PressSpeaker) ReflectionHelpers.getField(chat, "pressSpeaker")).voiceRecorder;
		Files.write(new File(recorder.getVoiceFilePath()).toPath(), new byte[] { 1, 2, 3 }); // Robolectric's recorder writes nothing
		// Holding for just over a second makes the recorded length come out as 1, matching the
		// expected "VOICE 1".
		Thread.sleep(1100);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

		chat.findViewById(R.id.btn_picture).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.iosDialogItems)).getChildAt(1).performClick(); // 从相册中选取
		File picture = picture();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		// The gallery answers with the picture's URI. The chat then starts a crop that writes to
		// the URI in its EXTRA_OUTPUT.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowActivity.IntentForResult crop = shadowOf(chat).getNextStartedActivityForResult();
		Files.copy(picture.toPath(), new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// The crop's result carries no data, so the chat can only read the picture that was copied
		// to the output file beforehand.
		shadowOf(chat).receiveResult(crop.intent, Activity.RESULT_OK, null);

		// optString is used because getString throws a checked JSONException, which a
		// BooleanSupplier lambda cannot throw.
		waitFor("four messages at the friend", () -> server.relay.waiting(friend.optString("huanXinId")).size() == 4);
		List<String> got = new ArrayList<String>();
		for (JSONObject message : atFriend()) {
			// Each message becomes type, space, text, stickerCode and length, and opt* turns
			// missing fields into "". For example, the sticker gives "TXT " + "[表情]" + "6" + "".
			// containsAll checks the messages without relying on their order in the relay.
			got.add(message.getString("type") + " " + message.optString("text") + message.getJSONObject("attrs").optString("stickerCode")
					+ message.optString("length"));
		}
		assertTrue(got.toString(), got.containsAll(List.of("TXT 你好", "TXT [表情]6", "VOICE 1", "IMAGE ")));
		assertEquals(4, chat.msgViewAdapter.getCount());
	}

	@Test
	public void theFriendsTextShowsInTheChatAndOnlyOnceItClosesAsUnread() throws Exception {
		login("1");
		ActivityController<ChatActivity> chat = openChat();
		fromFriend("在吗");
		// The message is counted as read while the chat is open, so unread stays 0.
		waitFor("the text in the chat", () -> chat.get().msgViewAdapter.getCount() == 1);
		EMConversation conversation = EMChatManager.getInstance().getConversation(friend.getString("huanXinId"));
		assertEquals(0, conversation.getUnreadMsgCount());
		// With the chat destroyed, the next message should count as unread, so the count is
		// exactly 1 and not 2.
		chat.pause().stop().destroy();
		fromFriend("人呢");
		waitFor("the second text", () -> conversation.getAllMsgCount() == 2);
		assertEquals(1, conversation.getUnreadMsgCount());
	}

	@Test
	public void pullingDownPutsTheEarlierMessagesAboveInTheirOrder() throws Exception {
		login("1");
		for (int i = 1; i <= 25; i++)
			fromFriend("消息" + i);
		EMConversation kept = EMChatManager.getInstance().getConversation(friend.getString("huanXinId"));
		waitFor("25 messages kept", () -> kept.getAllMsgCount() == 25);
		// The chat logs out and back in before the screen opens. The screen then starts with a
		// page of 20 of the 25 kept messages.
		EMChatManager.getInstance().logout();
		EMChatManager.getInstance().login(me.getString("huanXinId"), me.getString("hxPassword"), null);
		waitFor("the chat login", () -> EMChat.getInstance().isLoggedIn());
		ChatActivity chat = openChat().get();
		assertEquals(20, chat.msgViewAdapter.getCount());
		((XListView) chat.findViewById(R.id.mainMsgListView)).isHeaderMaxHeight();
		assertEquals("加载完毕", ShadowToast.getTextOfLatestToast());
		assertEquals(25, chat.msgViewAdapter.getCount());
		// The earlier five go above the first page, so index 0 is the oldest, "消息1", and the last
		// index holds "消息25".
		for (int i = 0; i < 25; i++)
			assertEquals("消息" + (i + 1), text(chat.msgViewAdapter.getItem(i)));
	}

	@Test
	public void theMenuCopiesATextAndSavesAPicture() throws Exception {
		login("1");
		ChatActivity chat = openChat().get();
		fromFriend("复制我");
		waitFor("the text", () -> chat.msgViewAdapter.getCount() == 1);
		// The picture is sent as me to the friend the screen is showing.
		HxMsgHandler.sendImageMessage(ChatActivity.currentUser, picture(), "", null);
		waitFor("the picture", () -> chat.msgViewAdapter.getCount() == 2);
		for (int position = 0; position < 2; position++) {
			View row = chat.msgViewAdapter.getView(position, null, null);
			if (position == 1) { // the picture is read off the UI thread, then shows
				ImageView image = row.findViewById(R.id.msgViewImage);
				assertNull(image.getDrawable());
				waitFor("the picture shown", () -> image.getDrawable() != null);
			}
			// Row 0 is the friend's text, which gets Copy. Row 1 is my picture, which gets Save.
			pickFromMenu(chat, position == 0 ? row.findViewById(R.id.msgViewTxtCtl) : row.findViewById(R.id.msgViewImage),
					position == 0 ? R.id.menuCopy : R.id.menuSave);
		}
		assertEquals("复制我", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		waitFor("the picture saved", () -> ShadowToast.showedToast("图片已保存到图库"));
	}

	/** Holds a message, picks item in the menu that opens, and hands its answer back to the chat. */
	private static void pickFromMenu(ChatActivity chat, View held, int item) {
		held.performLongClick();
		// A long click starts MenuActivity for a result. Robolectric only records it, so the test
		// builds the menu, clicks the item and hands the menu's result code and intent back to the
		// chat's onActivityResult.
		ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, asked.intent).setup().get();
		menu.findViewById(item).performClick();
		shadowOf(chat).receiveResult(asked.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
	}

	@Test
	public void savingAPictureTheServerNoLongerHasEndsWithAMessage() throws Exception {
		login("1");
		ChatActivity chat = openChat().get();
		// The picture message is queued as raw relay JSON, so its url can point at a file whose
		// download fails, as the failure toast below shows.
		server.relay.queue(friend.getString("huanXinId"), me.getString("huanXinId"), new JSONObject().put("type", "IMAGE")
				.put("url", server.address() + "/img/404.jpg").put("name", "404.jpg").put("attrs", new JSONObject()));
		waitFor("the picture", () -> chat.msgViewAdapter.getCount() == 1);
		pickFromMenu(chat, chat.msgViewAdapter.getView(0, null, null).findViewById(R.id.msgViewImage), R.id.menuSave);
		waitFor("the failure told", () -> ShadowToast.showedToast("图片保存失败"));
		// The progress dialog must also be closed on failure, not just on success.
		assertFalse(((ProgressDialog) ReflectionHelpers.getField(chat, "masker")).isShowing());
	}

	/** ViewAdapter2 (no screen uses it yet): a list scrolled over texts and pictures recycles each row for its own kind. */
	@Test
	public void viewAdapter2RecyclesTextAndPictureRowsEachForItsOwnKind() throws Exception {
		// Each message's sender is set to this same id, so the adapter gets the messages as mine.
		UserApi.huanXinId = "hx-me";
		List<EMMessage> messages = new ArrayList<EMMessage>();
		for (int i = 0; i < 8; i++) {
			// Messages at positions 1, 4 and 7 (i % 3 == 1) are pictures; the rest are texts.
			EMMessage message = EMMessage.createSendMessage(i % 3 != 1 ? EMMessage.Type.TXT : EMMessage.Type.IMAGE);
			message.addBody(i % 3 != 1 ? new TextMessageBody("文字" + i) : new ImageMessageBody(new File("not-here.jpg")));
			ReflectionHelpers.setField(message, "from", "hx-me");
			if (i % 3 == 1)
				ReflectionHelpers.setField(message.getBody(), "remoteUrl", server.address() + "/img/" + i + ".jpg");
			messages.add(message);
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// ViewAdapter2 is given an ImageUtil initialised on this activity, since its picture rows
		// load through it.
		ImageUtil.init(activity);
		ListView list = new ListView(activity);
		list.setAdapter(new ViewAdapter2(activity, messages));
		// The list builds rows only after it is measured and laid out, here 320×470 px.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 470);
		// Forty scrolls of 40 px move 1600 px. After each one, every visible row is checked by its
		// adapter position: a picture row exactly when position % 3 == 1, and otherwise a text row
		// such as "文字3" at position 3.
		for (int step = 0; step < 40; step++) { // a row scrolled off the top is recycled for the one coming in at the bottom
			list.scrollListBy(40);
			for (int c = 0; c < list.getChildCount(); c++) {
				int position = list.getFirstVisiblePosition() + c;
				View row = list.getChildAt(c);
				assertEquals(position % 3 == 1, row.findViewById(R.id.msgViewImage) != null);
				if (position % 3 != 1)
					assertEquals("文字" + position, ((TextView) row.findViewById(R.id.msgViewText)).getText().toString());
			}
		}
	}

	@Test
	public void theHomePagesChatShowsWhatItSendsAndReceives() throws Exception {
		login("1");
		// showMsgPage opens the friend's chat inside the home page instead of a ChatActivity.
		MainActivity.showMsgPage(UsrBtnAdapter.usrList.get(1));
		((EditText) main.findViewById(R.id.et_sendmessage)).setText("首页你好");
		main.findViewById(R.id.btn_send).performClick();
		waitFor("the text in the list", () -> MainActivity.msgContrler.msgViewAdapter.getCount() == 1);
		fromFriend("收到");
		waitFor("the answer in the list", () -> MainActivity.msgContrler.msgViewAdapter.getCount() == 2);
		assertEquals("首页你好", atFriend().get(0).getString("text"));
		// A message received while the home page's chat is showing counts as read.
		assertEquals(0, EMChatManager.getInstance().getConversation(friend.getString("huanXinId")).getUnreadMsgCount());
	}

	@Test
	public void bothAnswersFinishALoversTaskAndSevenMessagesOpenTheNext() throws Exception {
		// Tag "2" makes the friend a one-day lover, which brings up the lover task panel.
		login("2");
		ChatActivity chat = openChat().get();
		TextView title = chat.findViewById(R.id.msgYrqlTaskTitle);
		TextView waiting = chat.findViewById(R.id.msgYrqlTaskWaitingMsg);
		waitFor("the first task", () -> "默契考验(1/5)".equals(title.getText().toString()));
		chat.findViewById(R.id.msgYrqlTaskChoice2).performClick();
		waitFor("waiting for the lover", () -> "等待对方完成此任务才可以启动下一任务".equals(waiting.getText().toString()));
		// My answer reaches the lover as a text that joins the question and the chosen option,
		// with attrs.yrql_task "1".
		JSONObject answer = atFriend().get(0);
		assertEquals("周末你更想:\n去爬山", answer.getString("text"));
		assertEquals("1", answer.getJSONObject("attrs").getString("yrql_task"));

		String matchId = ChatActivity.currentUser.getMatchId();
		// The lover finishes the task on the server as their own phone would: a POST of
		// SJYRQLFINISH with the lover as @myId. A command through the relay then tells my chat
		// about it.
		String finish = new JSONObject().put("params", new JSONObject().put("@myId", friend.getString("userId")).put("@matchId", matchId)).toString();
		HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.address() + "/sys/p1?pid=SJYRQLFINISH"))
				.POST(HttpRequest.BodyPublishers.ofString(finish)).build(), HttpResponse.BodyHandlers.ofString()); // the lover's phone
		server.relay.queueCmd(friend.getString("huanXinId"), me.getString("huanXinId"), "yrql_task_finish",
				new JSONObject().put("userId", friend.getString("userId")));
		waitFor("the next task, locked", () -> "回忆(2/5)".equals(title.getText().toString()));
		assertEquals("先聊一会吧，6条消息之后开启下一个情侣任务", waiting.getText().toString());
		// Six texts from the lover, the count the waiting line names, unlock the next task, both
		// on screen and as lockFlag "N" in the server's match.
		for (int i = 1; i <= 6; i++)
			fromFriend("聊" + i);
		waitFor("the next task open", () -> chat.findViewById(R.id.msgYrqlTaskPlayPictureBtn).getVisibility() == View.VISIBLE);
		assertEquals("N", server.backend.matches.get(matchId).getString("lockFlag"));
	}
}
