/*
 * Finishes a one-day-couple disconnect after the server has accepted it. It reloads the friend
 * grid, then on the UI thread scores the action, unmasks, closes any chat open with that user,
 * shows a toast and passes the list to cb. On a server error it only alerts and unmasks.
 */
package com.pellaro.aoao.activity;

import com.pellaro.aoao.Core;
import com.pellaro.aoao.element.YrqlScorer;
import com.pellaro.aoao.json.JsonUser;
import com.pellaro.aoao.myapi.DmCallback;

class YrqlDeleteCallback extends DmCallback{
	private final BaseActivity activity;
	private final JsonUser user;
	private final String action;
	private final DmCallback cb;
	
	YrqlDeleteCallback(BaseActivity activity,JsonUser user,String action,DmCallback cb){
		this.activity = activity;
		this.user = user;
		this.action = action;
		this.cb = cb;
	}

	@Override
	public void onSucc(final Object obj) {
		// Runs only after the grid has been reloaded, so the friend list the user sees no longer
		// holds the removed partner.
		Core.mainActivity.refresFriendList(new DmCallback(){
			@Override
			public void onSucc(final Object obj) {
				// refresFriendList calls this callback on its own thread, and the rest touches
				// views, so it is posted to the UI thread.
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						YrqlScorer.doYrqlScore(user,action);
						
						activity.unmask();
						// A chat page left open with the removed partner is closed by matching the
						// chat id.
						ChatActivity.closeIfIsUser(user.getHuanXinId());
						activity.toast("已断开一日情侣联系");
						if(cb != null){
							cb.onSucc(obj);
						}
					}
				});
			}
		});
	}

	@Override
	public void onError(Object obj) {
		activity.alert("断开联系失败");
		activity.unmask();
	}
}
