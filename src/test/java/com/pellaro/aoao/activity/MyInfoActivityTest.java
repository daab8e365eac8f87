/*
 * Drives the profile screen MyInfoActivity under Robolectric against the stub server. It borrows
 * the login, dialog and wait helpers of MainActivityTest and UserInfoActivityTest. Each test adds
 * its own users by phone number and builds the logged-in home. It then reaches the screen through
 * MainActivity.openMyInfoAct and next, and checks both the server's user object and the screen's
 * text after each round trip. The second test swaps two server procedures for ones that answer an
 * empty array, and puts the user procedures back in finally.
 */
package com.pellaro.aoao.activity;

import static com.pellaro.aoao.activity.MainActivityTest.answerPrompt;
import static com.pellaro.aoao.activity.MainActivityTest.dialog;
import static com.pellaro.aoao.activity.MainActivityTest.gridNames;
import static com.pellaro.aoao.activity.MainActivityTest.waitFor;
import static com.pellaro.aoao.activity.UserInfoActivityTest.home;
import static com.pellaro.aoao.activity.UserInfoActivityTest.masked;
import static com.pellaro.aoao.activity.UserInfoActivityTest.next;
import static com.pellaro.aoao.activity.UserInfoActivityTest.ok;
import static com.pellaro.aoao.activity.UserInfoActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.pellaro.aoao.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.UserProcs;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest extends WithLogin {

	@Test
	public void myEarlierProfileScreenKeepsMyCity() throws Exception {
		JSONObject me = UserProcs.addUser(server, "13500000001", "pw");
		MainActivity main = home("13500000001");
		main.openMyInfoAct(me.getString("userId"));
		MyInfoActivity info = next(main);
		assertEquals("我的详细信息", text(info, R.id.myInfoTitle));
		// no city yet: the wheels show the first province and its first city
		info.findViewById(R.id.myInfoCityTr).performClick();
		ok();
		// The city is read from the server's own user object. Waiting also for the progress mask
		// to go makes sure the screen has handled the answer before its text is read.
		waitFor("city", () -> "北京,东城".equals(me.optString("city")) && !masked());
		assertEquals("北京,东城", text(info, R.id.myInfoCity));
		info.findViewById(R.id.myInfoFootprintTr).performClick();
		assertEquals("我的足迹", ((TextView) dialog().findViewById(R.id.customDialogTitle)).getText().toString());
	}

	/** The text of the dialog on top, if one shows. */
	static String message() {
		// dialog() is checked before use, so this returns null while no dialog is on top instead
		// of throwing; callers poll it inside waitFor.
		return dialog() == null ? null : ((TextView) dialog().findViewById(R.id.customDialogMessage)).getText().toString();
	}

	@Test
	public void aFailedNameUpdateOrFriendDeleteUnmasksTheScreen() throws Exception {
		JSONObject me = UserProcs.addUser(server, "13500000002", "pw");
		JSONObject friend = UserProcs.addUser(server, "13500000003", "pw");
		JSONObject lover = UserProcs.addUser(server, "13500000004", "pw");
		UserProcs.addFriend(server, me.getString("userId"), friend.getString("userId"), "1");
		// The friend is added with tag "1" and the lover with "2", so the two delete clicks below
		// take different paths, each with its own failure text.
		UserProcs.addFriend(server, me.getString("userId"), lover.getString("userId"), "2");
		MainActivity main = home("13500000002");
		waitFor("friends", () -> gridNames().contains("用户0003") && gridNames().contains("用户0004"));
		// An empty JSONArray is a reply with no row; the waits below expect the screen to show its
		// failure message for it and drop the mask.
		server.backend.procedure("SJUSERUPDATE", params -> new JSONArray()); // answers without their row
		server.backend.procedure("SJFRIENDDELETE", params -> new JSONArray());
		try {
			main.openMyInfoAct(me.getString("userId"));
			MyInfoActivity info = next(main);
			info.findViewById(R.id.myInfoNameTr).performClick();
			answerPrompt("我的昵称", "小明");
			waitFor("name refused", () -> !masked() && "更新信息失败".equals(message()));
			// The shown name stays the one the stub server gave the user, since the update was
			// refused.
			assertEquals("用户0002", text(info, R.id.myInfoName));
			main.openMyInfoAct(friend.getString("userId"));
			MyInfoActivity friendInfo = next(main);
			friendInfo.findViewById(R.id.myInfoDeleteUsr).performClick();
			ok();
			waitFor("delete refused", () -> !masked() && "删除失败".equals(message()));
			// The screen must stay open when the delete fails.
			assertEquals(false, friendInfo.isFinishing());
			main.openMyInfoAct(lover.getString("userId"));
			MyInfoActivity loverInfo = next(main);
			loverInfo.findViewById(R.id.myInfoDeleteUsr).performClick();
			ok();
			waitFor("couple end refused", () -> !masked() && "断开联系失败".equals(message()));
			assertEquals(false, loverInfo.isFinishing());
		} finally {
			// Runs in finally, so the user procedures are registered again even when an assertion
			// above fails and the empty-answer overrides would otherwise stay for later tests.
			UserProcs.register(server);
		}
	}
}
