/*
 * Completes a one-day-couple disconnect after the server has accepted it. It reloads the friend
 * grid and leaves the UI steps to YrqlScoreRefreshCallback with the same activity, user, action
 * and cb. On an error it alerts and unmasks.
 */
package com.pellaro.aoao.contrler;

import com.pellaro.aoao.activity.BaseActivity;
import com.pellaro.aoao.activity.MainActivity;
import com.pellaro.aoao.json.JsonUser;
import com.pellaro.aoao.myapi.DmCallback;

class YrqlDeleteCallback extends DmCallback
{
	private final BaseActivity activity;
	private final JsonUser user;
	private final String action;
	private final DmCallback cb;

	YrqlDeleteCallback(BaseActivity activity, JsonUser user, String action, DmCallback cb)
	{
		this.activity = activity;
		this.user = user;
		this.action = action;
		this.cb = cb;
	}

	@Override
	public void onSucc(Object obj)
	{
		// The refresh's callback carries all four values, so scoring and closing happen only once
		// the list is back.
		MainActivity.mainActivity.refresFriendList(
				new YrqlScoreRefreshCallback(activity, user, action, cb));
	}

	@Override
	public void onError(Object obj)
	{
		activity.Alert("断开联系失败");
		activity.Unmask();
	}
}
