package com.pellaro.aoao.activity;

import static com.pellaro.aoao.activity.MainActivityTest.dialog;
import static com.pellaro.aoao.activity.MainActivityTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.pellaro.aoao.Core;
import com.pellaro.aoao.R;
import com.pellaro.aoao.contrler.HomeContrler;
import com.pellaro.aoao.myapi.UserApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import stubserver.Main;
import stubserver.UserProcs;

@RunWith(RobolectricTestRunner.class)
public class YrqlActivityTest {
	private static Main server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = Main.start(0);
		System.setProperty("aoao.server", server.address());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void logout() {
		EMChatManager.getInstance().logout();
		UserApi.logout();
		HomeContrler.maxMsgCount = -1;
		HomeContrler.maxMsgUsr = null;
	}

	/** Waits, the phone's clock running on, until done. */
	static void waitFor(String what, java.util.function.BooleanSupplier done) {
		MainActivityTest.waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			return done.getAsBoolean();
		});
	}

	/** Picks a plain picture in the gallery and crops it, as the system's apps would. */
	static void pickPhoto(Activity screen) throws Exception {
		screen.findViewById(R.id.yrqlBtnPicture).performClick();
		((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.iosDialogItems)).getChildAt(1).performClick();
		File picture = File.createTempFile("card", ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.MAGENTA);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		java.nio.file.Files.copy(picture.toPath(), new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()).toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
	}

	/** Calls a procedure on the server as the app does, with these params, and waits for it. */
	static void proc(String code, String... params) throws Exception {
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		com.pellaro.aoao.myapi.DreamApi.proc(code, new com.pellaro.aoao.myapi.DmCallback() {
			@Override
			public void onSucc(Object result) {
				done.countDown();
			}
		}, params);
		done.await(10, java.util.concurrent.TimeUnit.SECONDS);
	}

	static YrqlActivity openCards(MainActivity main, String src) {
		Core.showYrqlPage(src);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(YrqlActivity.class, intent).setup().get();
	}

	@Test
	public void publishMyCardThenTakeALikeAndMatch() throws Exception {
		JSONObject other = UserProcs.addUser(server, "13700000002", "pw");
		MainActivity main = loginAs("13700000001", "pw");
		waitFor("login", () -> main.slideMenu.hasInit);
		YrqlActivity cards = openCards(main, "info");
		pickPhoto(cards);
		((TextView) cards.findViewById(R.id.inputFrmEditText)).setText("今天很开心");
		cards.findViewById(R.id.yrqlBtnSend).performClick();
		waitFor("my card", () -> cards.findViewById(R.id.yrqlCntMyMsgFrm).getVisibility() == View.VISIBLE);
		JSONObject me = server.backend.users.get(UserApi.dreamUsrId);
		assertEquals("今天很开心", me.getString("yrqlMsgText"));
		cards.finish();

		// the other one likes my card: it comes first, as liking me
		proc("SJYRQLPUBLISHV2", "myId", other.getString("userId"), "url", me.getString("yrqlMsgUrl"), "text", "来聊");
		proc("SJYRQLLIKEV2", "myUsrId", other.getString("userId"), "tarMsgId", me.getString("yrqlMsgId"), "myText", "来聊");
		YrqlActivity deck = openCards(main, "main");
		waitFor("deck", () -> YrqlActivity.currentMsg != null);
		assertEquals("用户0002", ((TextView) deck.findViewById(R.id.yrqlUsrNameTextView)).getText().toString());
		assertEquals(View.VISIBLE, deck.findViewById(R.id.yrqlTagLove).getVisibility());
		deck.findViewById(R.id.yrqlBtnLove).performClick();
		String otherHx = other.getString("huanXinId");
		waitFor("couple", () -> server.relay.waiting(otherHx).toString().contains("yrql_match"));
		System.out.println(server.backend.friends + " " + server.backend.matches);

	}
}
