package com.pellaro.aoao.activity;

import static com.pellaro.aoao.activity.MainActivityTest.dialog;
import static com.pellaro.aoao.activity.MainActivityTest.waitFor;
import static com.pellaro.aoao.activity.UserInfoActivityTest.home;
import static com.pellaro.aoao.activity.UserInfoActivityTest.masked;
import static com.pellaro.aoao.activity.UserInfoActivityTest.next;
import static com.pellaro.aoao.activity.UserInfoActivityTest.ok;
import static com.pellaro.aoao.activity.UserInfoActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.pellaro.aoao.R;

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
		waitFor("city", () -> "北京,东城".equals(me.optString("city")) && !masked());
		assertEquals("北京,东城", text(info, R.id.myInfoCity));
		info.findViewById(R.id.myInfoFootprintTr).performClick();
		assertEquals("我的足迹", ((TextView) dialog().findViewById(R.id.customDialogTitle)).getText().toString());
	}
}
