/*
 * Wraps server procedures and datasets, reached through the inherited proc, dataset and
 * datasetRaw2 calls, for a one-day pairing feature, and adds the dialogs that react to their
 * results. afterLogin runs two flows. It can first ask the server whether an auto-match is offered
 * and show an accept or decline dialog. It always fetches the pending pairings and schedules a
 * Timer task for each remaining time, which calls onYrqlTimeout on the UI thread. onYrqlTimeout
 * shows a keep-or-disconnect dialog and uses the shared static isTimeoutHandling flag to defer any
 * further timeouts while one dialog is showing. Most other methods send the current user's id and
 * their own arguments as named parameters to a fixed procedure code.
 */
package com.pellaro.aoao.myapi;

import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.pellaro.aoao.Core;
import com.pellaro.aoao.G;
import com.pellaro.aoao.R;
import com.pellaro.aoao.UAgent;
import com.pellaro.aoao.activity.BaseActivity;
import com.pellaro.aoao.activity.ChatActivity;
import com.pellaro.aoao.activity.YrqlActivity;
import com.pellaro.aoao.element.YrqlScorer;
import com.pellaro.aoao.json.JsonUser;
import com.pellaro.aoao.utils.ImageUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YrqlApi extends DmApi{

	private static final String TAG = "DM_YrqlApi";
	
	/**
	 * True while a timeout dialog is showing; onYrqlTimeout reads it and, while it is set,
	 * postpones later timeouts instead of stacking dialogs.
	 */
	static boolean isTimeoutHandling = false;


	/**
	 * askYrqlAutoMatch gates only the auto-match prompt; the timeout scheduling below runs on
	 * every call.
	 */
	public static void afterLogin(final BaseActivity activity, boolean askYrqlAutoMatch) {
		
		
		//日情自动匹配
		if (askYrqlAutoMatch) {
			yrqlAutoMatchAskOnRegister(new DmCallback() {
				
				@Override
				public void onSucc(Object result) {
					try {
						final JSONObject json = (JSONObject)result;
						// An offer is signalled by field S equal to "Y"; the same object also
						// carries the proposed partner's fields, which JsonUser reads for the
						// dialog.
						if (json.has("S") && "Y".equals(json.getString("S"))) {
							activity.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									final JsonUser user = new JsonUser(json);
									//询问
									View cntView = LayoutInflater.from(activity).inflate(R.layout.win_yrql_ask_if_accept_auto_match, null);
									ImageUtil.displayImage((ImageView)cntView.findViewById(R.id.winYrqlIfKeepTx), user.getTxImage(), 24);
									((TextView)cntView.findViewById(R.id.winYrqlIfKeepName)).setText(user.getUserName());
									activity.confirm(cntView, "我愿意", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(final DialogInterface dialog, int which) {
											// The dialog closes only inside onSucc, so it stays
											// open until the server has recorded the answer.
											yrqlAutoMatchRslOnRegister(true, new DmCallback() {
												
												@Override
												public void onSucc(Object result) {
													dialog.dismiss();
												}
											});
										}
									}, "不愿意", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(final DialogInterface dialog, int which) {
											yrqlAutoMatchRslOnRegister(false, new DmCallback() {
												
												@Override
												public void onSucc(Object result) {
													dialog.dismiss();
												}
											});
										}
									});
								}
							});
						}
					} catch (Exception e) {
						Log.e(TAG, "ERROR:"+e.getMessage());
					}
				}
			});
		}

		//日情匹配超时
		final Timer taskTimer = new Timer();
		// One Timer serves every entry; its tasks run off the UI thread, which is why each hands
		// the work to runOnUiThread.
		getYrqlAskInfo(new DmCallback() {
			@Override
			public void onSucc(Object result) {
				JSONArray userData = (JSONArray)result;
				for (int i = 0; i < userData.length(); i++) {
					JsonUser user = null;
					try {
						user = new JsonUser(userData.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
						continue;
					}
					// Every pairing passed to the timeout dialog is tagged "2" first.
					user.setRelationshipTag("2");
					Long timeLeft = user.getYrqlTimeLeft();
					// Entries with no time left are skipped. A negative value becomes 5 seconds,
					// so an already expired pairing (for example -30) still fires, 5000 ms after
					// this callback. A value of 120 is scheduled at 120 × 1000 = 120000 ms.
					if (timeLeft == null) {
						continue;
					} else if (timeLeft < 0L) {
						timeLeft = new Long(5L);
					}
					// A final copy is needed so the anonymous TimerTask can capture the user.
					final JsonUser fUser = user;
					taskTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							activity.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									YrqlApi.onYrqlTimeout(fUser);
								}
							});
						}
					}, timeLeft * 1000);
				}
			}
		});
	}

	
	public static void getYrqlInfo(String matchId, String lockFlag, DmCallback cb) {
		// With a null lockFlag the parameter is left out of the call rather than sent empty.
		if (lockFlag == null) {
			proc("SJYRQLTASKREAD", cb, "matchId", matchId);
		} else {
			proc("SJYRQLTASKREAD", cb, "matchId", matchId, "lockFlag", lockFlag);			
		}
	}

	public static void getYrqlAskInfo(DmCallback cb) {
		// The user id is appended to the dataset code string itself, not passed as a separate
		// parameter.
		String dsCode = "SJYRQLKEEPASK&@myId=" + G.getUserId();
		dataset(dsCode, cb);
	}

	public static void getYrqlList(DmCallback cb, int numFrom, String idsA, String idsB) {
		String dsCode = "SJYRQLMSGSV2";
		if(G.getMyInfo() == null){
			Log.e("DM_TMP", "NULL,,,,,,");
		}
		// The city is expected as at least two comma-separated parts, for example "A,B", sent as
		// province A and city B; with no city, those two parameters are left out.
		if (!TextUtils.isEmpty(G.getMyInfo().getCity())) {
			String[] city = G.getMyInfo().getCity().split(",");
			datasetRaw2(dsCode, cb, "myUsrId", G.getUserId(), "mySex", G.getUserSex()+"", "numFr", numFrom+"", "province", city[0], "city", city[1], "idsA", idsA, "idsB", idsB);
		}else {
			datasetRaw2(dsCode, cb, "myUsrId", G.getUserId(), "mySex", G.getUserSex()+"", "numFr", numFrom+"", "idsA", idsA, "idsB", idsB);
		}
	}
	
	public static void publishYrqlMsg(DmCallback cb, String imgUrl, String text) {
		proc("SJYRQLPUBLISHV2", cb, "myId", G.getUserId(), "huanxinId", G.getHxId(), "url", imgUrl, "text", text, "userSex", G.getUserSex()+"");
	}

	/**
	 * Passes a null callback, so the caller gets no result.
	 */
	public static void YrqldoLike(String msgId, String myText, String myImgUrl) {
		proc("SJYRQLLIKEV2", null, "myUsrId", G.getUserId(), "myHxId", G.getHxId(), "tarMsgId", msgId, "myText", myText, "myImgUrl", myImgUrl);
	}

	public static void YrqlLikePass(String likeId) {
		proc("SJYRQLLIKEPASS", null, "likeId", likeId);
	}

	public static void YrqldoMatch(String likeId) {
		proc("SJYRQLMATCH", null, "myUsrId", G.getUserId(), "myHxId", G.getHxId(), "likeId", likeId);
	}

	public static void doDelete(String msgId, String likeId, DmCallback cb) {
		proc("SJYRQLMSGDELETE", cb, "msgId", msgId, "likeId", likeId, "myUserId", G.getUserId());
	}
	
	public static void doKeeqYrqlReq(String requestTo, String tarHxId, DmCallback cb) {
		JsonUser myInfo = G.getMyInfo();
		// When my info is null nothing is sent and cb is never invoked; handledKeepYrqlReq behaves
		// the same way.
		if (myInfo != null) {
			proc("SJYRQLKEEPREQ", cb,
				"myId", G.getUserId(),
				"myTxUrl", myInfo.getTxImage(),
				"myUserName", myInfo.getUserName(),
				"myHxId", myInfo.getHuanXinId(),
				"requestTo", requestTo,
				"tarHxId", tarHxId);
		}
	}

	public static void handledKeepYrqlReq(String requestFrom, String tarHxId, String handledStatus, DmCallback cb) {
		JsonUser myInfo = G.getMyInfo();
		if (myInfo != null) {
			proc("SJYRQLKEEPHND", cb,
				"myId", G.getUserId(),
				"myTxUrl", myInfo.getTxImage(),
				"myUserName", myInfo.getUserName(),
				"requestFrom", requestFrom,
				"tarHxId", tarHxId,
				"handledStatus", handledStatus);
		}
	}

	public static void yrqlTaskFinish(String matchId, DmCallback cb) {
		proc("SJYRQLFINISH", cb,
			 "myId", G.getUserId(),
			 "matchId", matchId);
	}

	public static void handledYrqlTaskFinishMsg(EMMessage message) {
		try {
			String hxId = message.getFrom();
			// Only the open chat with the message's sender is refreshed; other messages are
			// ignored, and any exception, including a failed cast, is logged.
			if (Core.isChatActivityOn() && hxId.equals(G.getCurChatHxId())) {
				((ChatActivity)Core.getActivityOn()).refreshYrqlInfoTask();
			}
		} catch (Exception e) {
			Log.e(TAG, "error:"+e.getMessage());
		}
	}

	public static void doYrqlScore(String tarId, String score, String tags, String action, DmCallback cb) {
		proc("SJYRQLSCORE", cb,
				 "myId", G.getUserId(),
				 "tarId", tarId,
				 "score", score,
				 "tags", tags,
				 "action", action);
	}
	
	//日情自动匹配
	public static void yrqlAutoMatchAskOnRegister(DmCallback cb) {
		// ASK sends no arguments; RSL, below, sends "Y" or "N" as arg1.
		yrqlAutoMatch("ASK", null, null, cb);
	}
	public static void yrqlAutoMatchRslOnRegister(boolean agree, DmCallback cb) {
		yrqlAutoMatch("RSL", agree ? "Y" : "N", null, cb);
	}
	private static void yrqlAutoMatch(String action, String arg1, String arg2, DmCallback cb) {
		// arg2 is null from both callers.
		proc("SJAUTOMATCH", cb, "keyId", G.getUserId(), "action", action, "arg1", arg1, "arg2", arg2);
	}


	static void onYrqlTimeout(final JsonUser user) {
		if (isTimeoutHandling) {
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					onYrqlTimeout(user);
				}
			}, 4000);
		} else {
			// With no current activity, or one that is finishing, the timeout is dropped and not
			// retried.
			final BaseActivity activity = Core.getActivityOn();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// Set before the dialog is built; both buttons reset it, and so does the dialog's closing
			// in any other way. The "申请好友" path closes it only after the server call succeeds.
			isTimeoutHandling = true;
			// The pairing is scoreable when the avatar blur is above 30. For example, 40 is
			// scoreable and no keep question is added; 30 is not, and the question is appended to
			// the message.
			Boolean scoreable = user.getTxImageBlurPercent() > 30;
			String tmp = "你与\""+user.getUserName()+"\"的一日情侣已经结束";
			if (!scoreable) {
				tmp += "，是否申请保留好友关系？";
			}
			View cntView = YrqlScorer.getCmmCntView(activity, user, tmp, scoreable);
			activity.confirm(cntView, "申请好友", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface win, int arg1) {
					// A failed request leaves the dialog open and the flag set until the dialog is
					// closed some other way.
					YrqlApi.doKeeqYrqlReq(user.getUserId(), user.getHuanXinId(), new DmCallback() {
						@Override
						public void onSucc(Object result) {
							activity.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									win.dismiss();
									isTimeoutHandling = false;
									activity.toast("已发出好友申请");
									// The score is submitted with action "TIMEOUT" only after the
									// keep request succeeds.
									YrqlScorer.doYrqlScore(user, "TIMEOUT");
								}
							});
						}
					});
					// UAgent.raise runs at click time with isRequest "1", before the server
					// replies.
					UAgent.raise("keepLoverRequest", "isRequest", "1");
				}
			}, "断开联系", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface win, int arg1) {
					isTimeoutHandling = false;
					// The flag is reset before the pairing is deleted with reason "TIMEOUT" and
					// the dialog is closed; UAgent.raise then gets isRequest "0".
					YrqlActivity.deleteYrql(user, activity, "TIMEOUT", null);
					win.dismiss();
					UAgent.raise("keepLoverRequest", "isRequest", "0");
				}
			}, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface win) {
					isTimeoutHandling = false;
				}
			});
		}
	}
}
