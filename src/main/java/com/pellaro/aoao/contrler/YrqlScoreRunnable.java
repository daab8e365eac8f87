/*
 * Runs on the UI thread after a yrql request succeeds: it applies the score for the stored action,
 * removes the activity's mask, shows a toast, then passes the original result on to the caller's
 * callback.
 */
package com.pellaro.aoao.contrler;

import com.pellaro.aoao.activity.BaseActivity;
import com.pellaro.aoao.element.YrqlScorer;
import com.pellaro.aoao.json.JsonUser;
import com.pellaro.aoao.myapi.DmCallback;

class YrqlScoreRunnable implements Runnable
{
	private final JsonUser user;
	private final String action;
	private final BaseActivity activity;
	private final DmCallback cb;
	private final Object obj;

	YrqlScoreRunnable(JsonUser user, String action, BaseActivity activity,
            DmCallback cb, Object obj)
	{
		this.user = user;
		this.action = action;
		this.activity = activity;
		this.cb = cb;
		this.obj = obj;
	}

	@Override
	public void run()
	{
		// The score is applied before unmasking, so the screen stays masked until the local state
		// has been updated.
		YrqlScorer.doYrqlScore(user, action);
		activity.Unmask();
		activity.Toast("已断开一日情侣联系");
		// The callback is optional; when present it receives the same result object that the
		// request produced.
		if (cb != null)
		{
			cb.onSucc(obj);
		}
	}
}
