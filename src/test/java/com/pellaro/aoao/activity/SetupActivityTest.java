/*
 * Tests the settings screen: the voice, button-voice and vibration switches, logging out, and the
 * update check. openSetup reaches the screen by sending a touch down and up to the slide menu's
 * setup button, then builds the activity that was started. The first test flips the switches and
 * checks their effect through MainActivity's static flags and Robolectric's shadows of the
 * SoundPool and the Vibrator. It then builds both screens anew to show the choices are read back.
 * The second test sets the stub server's version name and file store to drive the download and the
 * installer intent.
 */
package com.pellaro.aoao.activity;

import static com.pellaro.aoao.activity.MainActivityTest.dialog;
import static com.pellaro.aoao.activity.MainActivityTest.waitFor;
import static com.pellaro.aoao.activity.UserInfoActivityTest.home;
import static com.pellaro.aoao.activity.UserInfoActivityTest.next;
import static com.pellaro.aoao.activity.UserInfoActivityTest.ok;
import static com.pellaro.aoao.activity.UserInfoActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.pellaro.aoao.R;
import com.pellaro.aoao.myapi.UserApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import stubserver.UserProcs;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest extends WithLogin {

	static SetupActivity openSetup(MainActivity main) throws Exception {
		View button = main.findViewById(R.id.slideSetupBtn);
		// A down then an up event at the same point make a tap through the view's touch path
		// rather than through performClick.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		return next(main);
	}

	@Test
	public void switchesAreKeptAndTheHomeUsesThem() throws Exception {
		UserProcs.addUser(server, "13600000001", "pw");
		JSONObject friend = UserProcs.addUser(server, "13600000002", "pw");
		MainActivity main = home("13600000001");
		SetupActivity setup = openSetup(main);
		// Texts for voice, button voice and vibration in that order: a new user starts with the
		// first two on and vibration off.
		assertEquals("已开启 已开启 已关闭", text(setup, R.id.setupVoice) + " " + text(setup, R.id.setupVoiceBtn) + " "
				+ text(setup, R.id.setupVibrate));
		// The sound pool is taken from MainActivity's private static field so its shadow can
		// report what was played.
		SoundPool sounds = ReflectionHelpers.getStaticField(MainActivity.class, "soundPool");
		BaseActivity.btnVoice();
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.btn_voice));
		setup.findViewById(R.id.setupVoiceBtn).performClick();
		// Recorded plays are cleared first, so the check below only sees sounds after the button
		// voice was switched off.
		shadowOf(sounds).clearPlayed();
		BaseActivity.btnVoice();
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.btn_voice));

		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		String friendHx = friend.getString("huanXinId");
		// The relay queues a text from the friend to the logged-in user's chat id; the wait lasts
		// until the chat SDK holds it as one message.
		server.relay.queueText(friendHx, UserApi.huanXinId, "在吗");
		waitFor("a message", () -> EMChatManager.getInstance().getConversation(friendHx).getAllMsgCount() == 1);
		// With vibration off, the first message must not vibrate at all.
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		setup.findViewById(R.id.setupVibrate).performClick();
		assertEquals("已开启", text(setup, R.id.setupVibrate));
		server.relay.queueText(friendHx, UserApi.huanXinId, "在吗");
		// With vibration on, the second message makes the phone vibrate for 300 ms.
		waitFor("vibrating", () -> shadowOf(vibrator).getMilliseconds() == 300);
		// Voice is switched off too, so all three stored choices now differ from the defaults
		// checked at the start.
		setup.findViewById(R.id.setupVoice).performClick();

		setup.findViewById(R.id.setupLogoutBtn).performClick();
		assertEquals("确定要退出登陆吗？", ((TextView) dialog().findViewById(R.id.customDialogMessage)).getText().toString());
		ok();
		// After confirming, the user info is gone and the phone-number prompt of the login shows.
		assertNull(UserApi.getMyInfo());
		assertEquals("请输入手机号", ((TextView) dialog().findViewById(R.id.customDialogTitle)).getText().toString());

		// a new start of the home, and of the settings, reads them back
		MainActivity.isVoiceSetupOn = MainActivity.isVoiceBtnSetupOn = true;
		MainActivity.isVibrateSetupOn = false;
		// The flags were just set opposite to the stored choices, so the assertion below only
		// passes if creating MainActivity loads them again.
		Robolectric.buildActivity(MainActivity.class).create();
		assertArrayEquals(new boolean[] { false, false, true }, new boolean[] { MainActivity.isVoiceSetupOn,
				MainActivity.isVoiceBtnSetupOn, MainActivity.isVibrateSetupOn });
		setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		assertEquals("已关闭 已关闭 已开启", text(setup, R.id.setupVoice) + " " + text(setup, R.id.setupVoiceBtn) + " "
				+ text(setup, R.id.setupVibrate));
	}

	@Test
	public void updateButtonOffersTheServersNewerBuild() throws Exception {
		// External storage must read as mounted for the downloaded build to be written to it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// each test has storage of its own, a phone one for good: the provider forgets the place it saw before
		ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
		UserProcs.addUser(server, "13600000003", "pw");
		// The server names a newer version than the app's own 3.3.18, so the update button shows
		// 3.4.0.
		server.files.versionName = "3.4.0";
		MainActivity main = home("13600000003");
		SetupActivity setup = openSetup(main);
		assertEquals("3.3.18 3.4.0", text(setup, R.id.setupMyVersion) + " " + text(setup, R.id.setupUpdateBtn));
		setup.findViewById(R.id.setupUpdateBtn).performClick();
		assertEquals("更新至最新版本？", ((TextView) dialog().findViewById(R.id.customDialogMessage)).getText().toString());
		ok();
		// No file is stored on the server yet, so the download fails and a toast reports it.
		waitFor("no build to fetch", () -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));

		byte[] build = "a newer build".getBytes();
		// Stored under the same name the build is later read from in external storage.
		server.files.put("aoaoUpdateRelease.apk", build);
		setup.findViewById(R.id.setupUpdateBtn).performClick();
		ok();
		Intent[] install = new Intent[1];
		// getNextStartedActivity consumes the intent, so it is kept in a one-element array the
		// lambda can write to.
		waitFor("installer", () -> (install[0] = shadowOf(setup).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install[0].getAction() + " " + install[0].getType());
		assertArrayEquals(build, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "aoaoUpdateRelease.apk").toPath()));

		// Storing the app's own version as the server's makes a freshly built settings screen
		// decide no update is needed.
		setup.setAttr("sysServerVersionName2", "3.3.18");
		SetupActivity current = Robolectric.buildActivity(SetupActivity.class).setup().get();
		current.findViewById(R.id.setupUpdateBtn).performClick();
		assertEquals("已是最新版本，不用更新", ShadowToast.getTextOfLatestToast());
	}
}
