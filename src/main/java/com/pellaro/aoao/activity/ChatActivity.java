/*
 * Shows a one-to-one chat with the user held in the static currentUser. It loads that user's
 * conversation from the chat SDK into a MsgViewAdapter and pages in older messages on pull. Text,
 * voice, sticker, picked and camera-taken images go out through HxMsgHandler. For Yrql users with
 * a match id it also fetches the current task from YrqlApi, draws the task bar by task type and
 * step, tags outgoing task messages, reports finished tasks and shows unlock tips when the step
 * changes. Static fields let open, onNewMsg, onMessageCountChange and closeIfIsUser reach the live
 * instance, and open sets the user before the activity starts. A camera panel slides over the
 * list; the camera is released on pause and restored on resume.
 */
package com.pellaro.aoao.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.NetUtils;
import com.pellaro.aoao.ActivityResultCode;
import com.pellaro.aoao.AttrKeys;
import com.pellaro.aoao.Core;
import com.pellaro.aoao.G;
import com.pellaro.aoao.GValue;
import com.pellaro.aoao.R;
import com.pellaro.aoao.UAgent;
import com.pellaro.aoao.adapter.MsgViewAdapter;
import com.pellaro.aoao.contrler.HxMsgHandler;
import com.pellaro.aoao.contrler.HxMsgHandler.OnSendMessage;
import com.pellaro.aoao.element.CameraView;
import com.pellaro.aoao.element.Guide;
import com.pellaro.aoao.element.InputFrameView;
import com.pellaro.aoao.element.InputerBar;
import com.pellaro.aoao.element.InputerBar.OutputListener;
import com.pellaro.aoao.element.PressSpeaker;
import com.pellaro.aoao.element.RefreshView;
import com.pellaro.aoao.element.XListView;
import com.pellaro.aoao.json.JsonLoginRsl;
import com.pellaro.aoao.json.JsonUser;
import com.pellaro.aoao.json.JsonYrqlTask;
import com.pellaro.aoao.myapi.DmCallback;
import com.pellaro.aoao.myapi.UserApi;
import com.pellaro.aoao.myapi.YrqlApi;
import com.pellaro.aoao.utils.ImageUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity {
	/**
	 * Used as the log tag and as the page name passed to UAgent.onPageStart and onPageEnd.
	 */
	private static final String TAG = "DM_MsgContrler";

	private LinearLayout msgMainLayout;
	private ImageView msgNoMsgBg;
	private InputerBar inputerBar;
	private View msgTopBanner;
	private TextView msgUserName;
	private View msgYrqlTaskBar;
	private View msgYrqlTaskTag;
	/**
	 * Task state from the last successful fetch. It is null after a fetch error, after an empty
	 * result, or before any fetch. The task buttons and getTaskMsgHandler read it directly, so
	 * they rely on a task having been drawn first.
	 */
	private JsonYrqlTask yrqlInfo;
	private View msgYrqlTaskActionFrm;
	private TextView msgYrqlTaskTitle;
	private TextView msgYrqlTaskText;
	private TextView msgYrqlTaskWaitingMsg;
	private Button msgYrqlTaskPlayImageBtn;
	private View msgYrqlTaskPlayPictureBtn;
	private View msgYrqlTaskPlayVoiceBtn;
	private View msgYrqlTaskChoices;
	private Button msgYrqlTaskChoice1;
	private Button msgYrqlTaskChoice2;
	private Button msgYrqlTaskChoice3;
	private Button msgYrqlTaskChoice4;

	private ImageView unLockImageView;
	private TextView unLockTipsText;
	private View unLockTipsFrm;
	private View unLockTips;
	/**
	 * Toast text waiting to be shown once, after the unlock panel finishes sliding out;
	 * hideUnLockTips clears it after use.
	 */
	private String unLockTipsToastStr;
	private PressSpeaker pressSpeaker;

	// 点击事件响应
	private OnClickListener onBtnClick = new OnClickListener() {
		// Every click first calls btnVoice, then dispatches by view id. A choice button sends the
		// task text, a colon, a newline and the button label as one text message with the task
		// handler attached. For example, task text "Q" and label "A" give "Q:\nA".
		public void onClick(View v) {
			btnVoice();
			switch (v.getId()) {
			case R.id.msgBackView:
				ChatActivity.this.finish();
				break;
			case R.id.msgUsrInfoView:
				showUsrInfo();
				break;
			case R.id.msgYrqlTaskChoice1:
			case R.id.msgYrqlTaskChoice2:
			case R.id.msgYrqlTaskChoice3:
			case R.id.msgYrqlTaskChoice4:
				Button button = (Button) v;
				String txt = yrqlInfo.getTaskText() + ":\n" + button.getText();
				sendYrqlTextTaskMsg(txt, yrqlInfo.getCurrentTaskId());
				break;
			// The image button is a two-press toggle. The first press enters image-task mode: the
			// camera opens, the tag appears and the label changes. A second press while the tag is
			// visible takes and sends the photo.
			case R.id.msgYrqlTaskPlayImageBtn:
				if (isOnImageTask()) {
					sendCameraMessag();
				} else {
					startYrqlImageTask();
				}
				break;
			// Tapping the tag leaves image-task mode without sending anything.
			case R.id.msgYrqlTaskTag:
				stopYrqlImageTask();
				break;
			case R.id.msgYrqlTaskPlayPictureBtn:
				showChoosePicture(true);
				break;
			}
		}
	};

	/**
	 * True while the camera panel is expanded; only doCameraFrmChange flips it, and the InputerBar
	 * callbacks read it through isCameraOpen.
	 */
	private boolean isCameraFrmShow = false;
	protected View cameraFrm;
	protected View mainFrm;
	protected InputFrameView inputFrameView;

	/**
	 * Replaced by every onCreate; the static helpers and the delayed release in doCameraFrmChange
	 * use whichever instance was created last.
	 */
	public static CameraView camera;
	/**
	 * The most recently created instance, set in onCreate. onDestroy clears it only if it still
	 * points to the instance being destroyed, so an older chat closing does not detach a newer
	 * one.
	 */
	public static ChatActivity chatActivity;
	private static XListView msgListView;
	public MsgViewAdapter msgViewAdapter;
	/**
	 * Passed to MsgViewAdapter at setup and afterwards only mutated in place, never reassigned;
	 * each change is followed by notifyDataSetChanged.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private static EMConversation conversation;

	/**
	 * Blocks overlapping load-more requests; it is reset one second after a load so the list's
	 * footer can finish first.
	 */
	private boolean isLoadingMore = false;

	/**
	 * Records at pause whether the camera was already released. It starts true so the first
	 * onResume does not restart a camera that was never opened.
	 */
	private boolean isCameraReleased = true;

	/**
	 * Order matters here. chatActivity is set before any static callback can look for it, and
	 * initMsgListView runs before initForUser, which puts the adapter on msgListView.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		chatActivity = this;
		pressSpeaker = new PressSpeaker(this);
		cameraFrm = findViewById(R.id.msgCameraFrm);
		// The frame is made as tall as GValue.getSW(), the same value used below as
		// mainCameraView's width, so the visible camera area is square.
		cameraFrm.getLayoutParams().height = GValue.getSW();
		RelativeLayout mainCameraView = (RelativeLayout) findViewById(R.id.mainCameraView);
		mainCameraView.getLayoutParams().width = GValue.getSW();
		mainCameraView.getLayoutParams().height = GValue.getSH();

		// 初始化控件
		camera = new CameraView(ChatActivity.this, mainCameraView);
		inputerBar = new InputerBar(ChatActivity.this, outputListener);

		// 主要控件
		msgMainLayout = (LinearLayout) findViewById(R.id.msgMainLayout);

		// 顶部条
		msgNoMsgBg = (ImageView) findViewById(R.id.msgNoMsgBg);
		msgNoMsgBg.getLayoutParams().height = GValue.getSH();
		msgNoMsgBg.getLayoutParams().width = GValue.getSW();
		findViewById(R.id.msgBackView).setOnClickListener(onBtnClick);
		findViewById(R.id.msgUsrInfoView).setOnClickListener(onBtnClick);

		mainFrm = findViewById(R.id.mainMsgFrm);
		msgTopBanner = findViewById(R.id.msgTopBanner);
		msgUserName = (TextView) findViewById(R.id.msgUserName);
		msgYrqlTaskTitle = (TextView) findViewById(R.id.msgYrqlTaskTitle);
		msgYrqlTaskText = (TextView) findViewById(R.id.msgYrqlTaskText);
		msgYrqlTaskWaitingMsg = (TextView) findViewById(R.id.msgYrqlTaskWaitingMsg);
		msgYrqlTaskBar = findViewById(R.id.msgYrqlTaskBar);
		msgYrqlTaskActionFrm = findViewById(R.id.msgYrqlTaskActionFrm);
		msgYrqlTaskPlayImageBtn = (Button) findViewById(R.id.msgYrqlTaskPlayImageBtn);
		msgYrqlTaskPlayPictureBtn = findViewById(R.id.msgYrqlTaskPlayPictureBtn);
		msgYrqlTaskPlayVoiceBtn = findViewById(R.id.msgYrqlTaskPlayVoiceBtn);
		msgYrqlTaskChoices = findViewById(R.id.msgYrqlTaskChoices);
		msgYrqlTaskChoice1 = (Button) findViewById(R.id.msgYrqlTaskChoice1);
		msgYrqlTaskChoice2 = (Button) findViewById(R.id.msgYrqlTaskChoice2);
		msgYrqlTaskChoice3 = (Button) findViewById(R.id.msgYrqlTaskChoice3);
		msgYrqlTaskChoice4 = (Button) findViewById(R.id.msgYrqlTaskChoice4);
		LayoutParams msgYrqlTaskChoice1Lp = msgYrqlTaskChoice1.getLayoutParams();
		LayoutParams msgYrqlTaskChoice2Lp = msgYrqlTaskChoice2.getLayoutParams();
		LayoutParams msgYrqlTaskChoice3Lp = msgYrqlTaskChoice3.getLayoutParams();
		LayoutParams msgYrqlTaskChoice4Lp = msgYrqlTaskChoice4.getLayoutParams();
		int p = GValue.getSW(0.45);
		// All four choice buttons get the same width, GValue.getSW(0.45).
		msgYrqlTaskChoice4Lp.width = msgYrqlTaskChoice3Lp.width = msgYrqlTaskChoice2Lp.width = msgYrqlTaskChoice1Lp.width = p;

		msgYrqlTaskTag = findViewById(R.id.msgYrqlTaskTag);
		msgYrqlTaskPlayImageBtn.setOnClickListener(onBtnClick);
		msgYrqlTaskPlayPictureBtn.setOnClickListener(onBtnClick);
		msgYrqlTaskPlayPictureBtn.setOnClickListener(onBtnClick);
		msgYrqlTaskPlayVoiceBtn.setOnClickListener(onBtnClick);
		msgYrqlTaskTag.setOnClickListener(onBtnClick);
		msgYrqlTaskChoice1.setOnClickListener(onBtnClick);
		msgYrqlTaskChoice2.setOnClickListener(onBtnClick);
		msgYrqlTaskChoice3.setOnClickListener(onBtnClick);
		msgYrqlTaskChoice4.setOnClickListener(onBtnClick);

		LayoutParams unLockImageViewLp = findViewById(R.id.unLockImageView).getLayoutParams();
		// The unlock image is made square, with both sides set to GValue.getSW(0.5).
		unLockImageViewLp.height = unLockImageViewLp.width = GValue.getSW(0.5);

		// 底边条
		inputFrameView = (InputFrameView) findViewById(R.id.msgInputFrame);
		inputFrameView.setCameraView(camera, true);
		// The input frame's top-left button returns the inputer bar to keyboard mode, which also
		// closes the camera panel when InputerBar reports that through onCloseCamera.
		inputFrameView.setTopLeftBtn(R.drawable.aoao_back_alpha, new OnClickListener() {
			public void onClick(View v) {
				btnVoice();
				inputerBar.setModeKeyboard(null);
			}
		});

		initMsgListView();
		inputerBar.initView();

		// 录音监听
		msgYrqlTaskPlayVoiceBtn.setOnTouchListener(new PressToSpeakListen());
		inputerBar.getButtonPressToSpeak().setOnTouchListener(new PressToSpeakListen());

		// finish() does not stop onCreate from continuing, so initForUser repeats the null check
		// before touching user data.
		if (currentUser == null)
			finish();
		initForUser();
	}

	/**
	 * 如果用户是这个就关闭
	 * 
	 * @param hxId
	 * @return
	 */
	public static boolean closeIfIsUser(String hxId) {
		// Finishes the live chat and returns true only when a chat is open and its user's HuanXin
		// id equals hxId; otherwise it returns false and changes nothing.
		if (chatActivity != null && currentUser != null && currentUser.getHuanXinId().equals(hxId)) {
			chatActivity.finish();
			return true;
		}
		return false;
	}

	protected void onResume() {
		super.onResume();

		Core.setActivityOn(this, "CHAT");

		// The camera is restarted only if it was open when the activity paused.
		if (!isCameraReleased) {
			camera.restart();
			isCameraReleased = true;
		}

		// Built once from JsonLoginRsl.myTxBitmap with corner value 20 and then kept in the static
		// field across chat instances.
		if (myTxBitmap == null) {
			myTxBitmap = ImageUtil.getCornerBitmap(JsonLoginRsl.myTxBitmap, 20);
		}
		msgUserName.setText(currentUser.getUserName());
		// The empty-chat background is shown only when no message has been loaded.
		if (messages.size() == 0) {
			msgNoMsgBg.setImageBitmap(ImageUtil.getBitmapByRes(this, R.drawable.chat_msg_empty_bg));
			msgNoMsgBg.setVisibility(View.VISIBLE);
		} else {
			msgNoMsgBg.setVisibility(View.GONE);
		}

		// refreshYrqlInfoTask returns false at once when the user has no usable match id, and the
		// bar is hidden. When it returns true, the bar is redrawn later from the fetch callback.
		if (!refreshYrqlInfoTask()) {
			hideYrqlTask();
		}

		UAgent.onPageStart(TAG);

		// This first check uses whatever yrqlInfo is already held; the fetch callbacks run it
		// again with fresh data.
		doUnlockHintIfNeed();
	}

	protected void onPause() {
		super.onPause();
		// The open or released state is captured before releasing, so that onResume can tell
		// whether to restart the camera.
		isCameraReleased = camera.isReleased();
		if (!isCameraReleased) {
			camera.release();
		}
		UAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		// The camera is released here whether or not it is already released.
		camera.release();
		// a closed chat no longer marks its friend's new messages read, nor keeps its views
		if (chatActivity == this) {
			chatActivity = null;
			msgListView = null;
			conversation = null;
		}
	}

	/**
	 * 屏幕横竖切换时会调用onSaveInstanceState，因此我们可以将自己的数据保存再Bundle中以便用于恢复
	 */
	protected void onSaveInstanceState(Bundle outState) {
		Log.e("DM_TMP", "onSaveInstanceState...");
		// currentUser is saved as JSON so that onRestoreInstanceState can rebuild it if the static
		// field has been lost.
		outState.putString("currentUser", currentUser.getJson().toString());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			// If parsing fails, the stack trace is printed and currentUser keeps its current
			// value.
			currentUser = new JsonUser(new JSONObject(savedInstanceState.getString("currentUser")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Touch events are forwarded to the RefreshView and load-more goes to loadMoreMsg. Touching
	 * the list closes the camera panel, hides the keyboard and returns false, so the list still
	 * scrolls.
	 */
	private void initMsgListView() {
		// xlistview下拉刷新做在消息界面要用
		msgListView = (XListView) findViewById(R.id.mainMsgListView);
		msgListView.progressBar = findViewById(R.id.msgViewHeaderProBar);
		final RefreshView refreshView = (RefreshView) findViewById(R.id.msgViewHeaderRefreashView);
		refreshView.listView = msgListView;
		msgListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onTouchEvent(MotionEvent ev) {
				refreshView.onTouchEvent(ev);
			}

			@Override
			public void onLoadMore() {
				loadMoreMsg();
			}
		});
		msgListView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (isCameraFrmShow) {
					inputerBar.setModeKeyboard(null);
				}
				hideKeyboard();
				inputerBar.onHideKeyboad();
				return false;
			}
		});
	}

	/**
	 * Loads up to five messages older than the first one loaded and puts them in front of the
	 * list. For example, 20 loaded messages plus 5 older ones found give a 25-item list. The toast
	 * reports an empty chat, a successful load or no older messages.
	 */
	private void loadMoreMsg() {
		if (!isLoadingMore) {
			isLoadingMore = true;
			System.gc();
			String toast;
			if (messages.size() == 0) {
				toast = "没有消息记录";
			} else {
				EMMessage firstMsg = messages.get(0);
				// the earlier messages come oldest first and go above the list in that order
				List<EMMessage> list = conversation.loadMoreMsgFromDB(firstMsg.getMsgId(), 5);
				if (list.size() > 0) {
					messages.addAll(0, list);
					msgViewAdapter.notifyDataSetChanged();
					toast = "加载完毕";
				} else {
					toast = "没有更多消息记录";
				}
			}
			// The footer is finished one second later in every case; until then isLoadingMore
			// stays set and further pulls are ignored.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					if (msgListView != null) // the chat may have closed meanwhile
						msgListView.onLoadMoreFinish();
					isLoadingMore = false;
				}
			}, 1000);
			toast(toast);
		}
	}

	/**
	 * Replaces the list contents with conversation.getAllMessages(). It needs conversation to be
	 * set and does not notify the adapter itself, so callers must.
	 */
	public void refreshMessageList() {
		messages.clear();
		List<EMMessage> msgs = conversation.getAllMessages();
		Log.v(TAG, "msgSize:" + msgs.size());
		messages.addAll(msgs);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only non-cancelled results for MSG_CONTEXT_MENU_OPEN are forwarded to the adapter; super
		// is called for every result.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			// 在选择所载图片后进行动作
			case ActivityResultCode.MSG_CONTEXT_MENU_OPEN:
				msgViewAdapter.onActivityResult(requestCode, resultCode, data);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sets the static user before starting the activity, because onCreate reads currentUser. A
	 * null user leaves the previous currentUser in place.
	 */
	public static void open(Activity from, JsonUser u) {
		setUser(u);
		Intent intent = new Intent(from, ChatActivity.class);
		from.startActivity(intent);
	}

	public static JsonUser currentUser;

	private static void setUser(JsonUser user) {
		if (user != null) {
			currentUser = user;
			G.setCurChatHxId(user.getHuanXinId());
		}
	}

	/**
	 * The blurred bitmap is cleared first so the previous user's image is not kept. The image then
	 * loads asynchronously, and on completion userTxBitmap and its blurred, rounded version are
	 * set. The conversation is then bound, the list filled and scrolled to the newest message, and
	 * the unread count reset.
	 */
	private void initForUser() {
		if (currentUser == null) {
			finish();
		} else {
			userTxBitmapBlur = null;
			// 加载对方头像，并生成模糊圆角头像
			ImageUtil.loadBitmapImage(currentUser.getTxImage(), new ImageLoadingListener() {
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					userTxBitmap = loadedImage;
					userTxBitmapBlur = getTxImage(20);
				};

				public void onLoadingCancelled(String imageUri, View view) {
				}
			});

			conversation = EMChatManager.getInstance().getConversation(currentUser.getHuanXinId());
			refreshMessageList();

			msgViewAdapter = new MsgViewAdapter(this, messages);
			msgListView.setAdapter(msgViewAdapter);
			msgListView.setSelection(messages.size() - 1);
			// The unread count is reset because the whole conversation is now on screen.
			conversation.resetUnreadMsgCount();
		}
	}

	/**
	 * True only for a Yrql user whose match id is non-empty and not "0".
	 */
	private boolean hasYrqlMatchId() {
		return currentUser != null && currentUser.isYrql() && !TextUtils.isEmpty(currentUser.getMatchId()) && !"0".equals(currentUser.getMatchId());
	}

	public boolean refreshYrqlInfoTask() {
		return refreshYrqlInfoTask(null);
	}

	/**
	 * lockFlag is passed straight to YrqlApi: null on a plain refresh, and "N" once the lock count
	 * has reached zero. The return value only says whether a request was sent; all view changes
	 * happen in the callbacks on the UI thread.
	 */
	public boolean refreshYrqlInfoTask(final String lockFlag) {
		if (!hasYrqlMatchId()) {
			return false;
		} else {
			// The match id is captured here so that a response arriving after the chat switched to
			// another match can be recognised and dropped.
			final String matchId = currentUser.getMatchId();
			YrqlApi.getYrqlInfo(matchId, lockFlag, new DmCallback() {
				@Override
				public void onError(Object obj) {
					super.onError(obj);
					// On error the task is cleared and unLockStep set to 100. doUnlockHintIfNeed
					// may still show the tip for the step after the one last remembered for this
					// user.
					yrqlInfo = null;
					unLockStep = 100;
					runOnUiThread(new Runnable() {
						public void run() {
							doUnlockHintIfNeed();
							hideYrqlTask();
						}
					});
				}

				@Override
				public void onSucc(Object obj) {
					if (obj == null) {
						runOnUiThread(new Runnable() {
							public void run() {
								yrqlInfo = null;
								unLockStep = 100;
								doUnlockHintIfNeed();
								hideYrqlTask();
							}
						});
					} else {
						// The response is ignored if currentUser's match id no longer equals the
						// one requested.
						if (matchId.equals(currentUser.getMatchId())) {
							yrqlInfo = new JsonYrqlTask((JSONObject) obj);
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										doUnlockHintIfNeed();
										// 如果是匹配用户要判断等等锁的条件
										if ("Y".equals(yrqlInfo.getLockFlag())) {
											int count = yrqlInfo.getLockCount(currentUser);
											if (count <= 0) {
												refreshYrqlInfoTask("N");
												return;
											} else {
												msgYrqlTaskWaitingMsg.setText("先聊一会吧，" + count + "条消息之后开启下一个情侣任务");
												msgYrqlTaskTitle.setVisibility(View.GONE);
												msgYrqlTaskText.setVisibility(View.GONE);
												msgYrqlTaskActionFrm.setVisibility(View.GONE);
											}
										} else if (yrqlInfo.isMeWaiting()) {
											// 等待对方完成
											msgYrqlTaskActionFrm.setVisibility(View.GONE);
											// The user has done the task and waits for the
											// partner, so the action buttons stay hidden while the
											// wait text and task text show.
											msgYrqlTaskWaitingMsg.setText("等待对方完成此任务才可以启动下一任务");
											msgYrqlTaskWaitingMsg.setVisibility(View.VISIBLE);
											msgYrqlTaskText.setVisibility(View.VISIBLE);
										} else {
											// 等待完成的移除
											if (yrqlInfo.isWaitingMe()) {
												// The partner has finished and is waiting, so a note
												// is shown above the actions.
												msgYrqlTaskWaitingMsg.setText("(对方已完成此任务，正等你哦)");
												msgYrqlTaskWaitingMsg.setVisibility(View.VISIBLE);
											} else {
												msgYrqlTaskWaitingMsg.setVisibility(View.GONE);
											}
											msgYrqlTaskActionFrm.setVisibility(View.VISIBLE);
											// 完成按钮处理
											msgYrqlTaskText.setVisibility(View.VISIBLE);
											// All four action widgets are hidden first and then
											// only the one matching the task type is shown. A task
											// of none of these types leaves all of them hidden.
											msgYrqlTaskPlayImageBtn.setVisibility(View.GONE);
											msgYrqlTaskPlayPictureBtn.setVisibility(View.GONE);
											msgYrqlTaskPlayVoiceBtn.setVisibility(View.GONE);
											msgYrqlTaskChoices.setVisibility(View.GONE);
											if (yrqlInfo.isImageType()) {
												msgYrqlTaskPlayImageBtn.setVisibility(View.VISIBLE);
											} else if (yrqlInfo.isVoiceType()) {
												msgYrqlTaskPlayVoiceBtn.setVisibility(View.VISIBLE);
											} else if (yrqlInfo.isChoiceType()) {
												msgYrqlTaskChoices.setVisibility(View.VISIBLE);
												msgYrqlTaskChoice1.setText(yrqlInfo.getChoice1());
												msgYrqlTaskChoice2.setText(yrqlInfo.getChoice2());
												// Choice 3 is shown only when non-empty, and choice
												// 4 only when both it and choice 3 are non-empty.
												// For example, choices "a", "b", "", "d" show just
												// two buttons.
												if (!TextUtils.isEmpty(yrqlInfo.getChoice3())) {
													msgYrqlTaskChoice3.setText(yrqlInfo.getChoice3());
													msgYrqlTaskChoice3.setVisibility(View.VISIBLE);
													if (!TextUtils.isEmpty(yrqlInfo.getChoice4())) {
														msgYrqlTaskChoice4.setText(yrqlInfo.getChoice4());
														msgYrqlTaskChoice4.setVisibility(View.VISIBLE);
													} else {
														msgYrqlTaskChoice4.setVisibility(View.GONE);
													}
												} else {
													msgYrqlTaskChoice3.setVisibility(View.GONE);
													msgYrqlTaskChoice4.setVisibility(View.GONE);
												}
											} else if (yrqlInfo.isPictureType()) {
												msgYrqlTaskPlayPictureBtn.setVisibility(View.VISIBLE);
											}
										}
										// 基本信息
										msgYrqlTaskTitle.setText(yrqlInfo.getTaskName() + yrqlInfo.getStepInfoStr());
										msgYrqlTaskText.setText(yrqlInfo.getTaskText());
										msgYrqlTaskTitle.setVisibility(View.VISIBLE);// 显示
										// Steps 1 to 5 map to their step colors; any other step
										// leaves the bar white.
										int colorRID = android.R.color.white;
										switch (yrqlInfo.getCurrentTaskStep()) {
										case 1:
											colorRID = R.color.yrql_task_step1;
											break;
										case 2:
											colorRID = R.color.yrql_task_step2;
											break;
										case 3:
											colorRID = R.color.yrql_task_step3;
											break;
										case 4:
											colorRID = R.color.yrql_task_step4;
											break;
										case 5:
											colorRID = R.color.yrql_task_step5;
											break;
										}
										msgYrqlTaskBar.setBackgroundColor(getResources().getColor(colorRID));

										// 显示条需要加动画
										if (msgYrqlTaskBar.getVisibility() != View.VISIBLE) {
											msgYrqlTaskBar.setVisibility(View.VISIBLE);
										}
										// The bar slides down from one bar height above its place
										// over 500 ms, and the guide starts when the slide ends.
										TranslateAnimation translateAnimation = new TranslateAnimation(//
												Animation.ABSOLUTE, 0f, //
												Animation.ABSOLUTE, 0f,//
												Animation.ABSOLUTE, -1 * msgYrqlTaskBar.getHeight(), //
												Animation.ABSOLUTE, 0f);
										translateAnimation.setDuration(500);
										translateAnimation.setAnimationListener(new Animation.AnimationListener() {
											public void onAnimationStart(Animation animation) {
											}

											public void onAnimationRepeat(Animation animation) {
											}

											public void onAnimationEnd(Animation animation) {
												startGuide();
											}
										});
										msgYrqlTaskBar.startAnimation(translateAnimation);
									} catch (Exception e) {
									}
								}
							});
						}
					}
				}
			});
			return true;
		}
	}

	/**
	 * Recomputes the lock count after messages change. A count of zero re-requests the task with
	 * "N". A positive count updates the wait text, so 3 shows "3条消息之后开启下一个情侣任务". A negative count
	 * changes nothing.
	 */
	public void refreshYrqlInfoTaskOnMsg() {
		// 加载完消息时刷新对方需要等待解锁的条数
		if (hasYrqlMatchId() && yrqlInfo != null) {
			int count = yrqlInfo.getLockCount(currentUser);
			if (count == 0) {
				refreshYrqlInfoTask("N");
			} else if (count > 0) {
				// 等待解锁的消息条数
				msgYrqlTaskWaitingMsg.setText(count + "条消息之后开启下一个情侣任务");
				msgYrqlTaskWaitingMsg.setVisibility(View.VISIBLE);
			}
		}
	}

	private void hideYrqlTask() {
		msgYrqlTaskBar.setVisibility(View.GONE);
	}

	/**
	 * Puts the inputer bar in camera mode and scales the tag up from 20% about its centre over 200
	 * ms. Because isOnImageTask tests the tag's visibility, showing the tag is what turns
	 * image-task mode on.
	 */
	private void startYrqlImageTask() {
		inputerBar.setModeCamera(null);
		Animation rulerAnimation = new ScaleAnimation(//
				0.2f, 1.0f, //
				0.2f, 1.0f, //
				Animation.RELATIVE_TO_SELF, 0.5f, //
				Animation.RELATIVE_TO_SELF, 0.5f);
		rulerAnimation.setDuration(200);
		msgYrqlTaskTag.setVisibility(View.VISIBLE);
		msgYrqlTaskTag.startAnimation(rulerAnimation);
		msgYrqlTaskPlayImageBtn.setText("拍摄");
	}

	/**
	 * Hiding the tag ends image-task mode, and the button label goes back to "Play".
	 */
	private void stopYrqlImageTask() {
		msgYrqlTaskTag.setVisibility(View.GONE);
		msgYrqlTaskPlayImageBtn.setText("Play");
	}

	/**
	 * Read by choosePhotoCallback to decide whether the picked image counts as the task answer;
	 * every showChoosePicture call sets it again.
	 */
	private boolean isChoosePictureTask = false;

	private void showChoosePicture(boolean isChoosePictureTask) {
		this.isChoosePictureTask = isChoosePictureTask;
		showChoosePhoto(choosePhotoCallback);
	}

	/**
	 * Static, so it survives across chat instances; showUsrInfo passes it to UserInfoActivity.
	 */
	private static int unLockStep = 100;

	/**
	 * Uses the static chatActivity as the launching activity, so it needs a live chat.
	 */
	public static void showUsrInfo() {
		UserInfoActivity.open(chatActivity, currentUser, unLockStep);
	}

	/**
	 * 相机的动画区域
	 * 
	 * @param duration
	 */
	private void doCameraFrmChange(int duration) {
		final int sh = GValue.getSH();
		final int sw = GValue.getSW();
		if (isCameraFrmShow) {
			isCameraFrmShow = false;
			inputFrameView.lockEditText();
			cameraFrm.setVisibility(View.GONE);
			msgTopBanner.setVisibility(View.VISIBLE);
			stopYrqlImageTask();

			Handler msgHandler = new Handler();
			msgHandler.postDelayed(new Runnable() {
				public void run() {
					if (!isCameraFrmShow && Core.isChatActivityOn())
						camera.release();
				}
			}, 2000);
		} else {
			isCameraFrmShow = true;
			camera.restart();
			inputFrameView.unLockEditText();

			// During the opening slide the layout is temporarily made GValue.getSH() +
			// GValue.getSW() tall and restored when the animation ends. For example, 1920 + 1080
			// gives 3000 during the slide.
			final ViewGroup.LayoutParams lp = msgMainLayout.getLayoutParams();
			final int orgH = lp.height;
			lp.height = sh + sw;
			msgMainLayout.setLayoutParams(lp);

			msgTopBanner.setVisibility(View.GONE);
			cameraFrm.setVisibility(View.VISIBLE);
			TranslateAnimation translateAnimation = new TranslateAnimation(//
					Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,//
					Animation.ABSOLUTE, -1 * sw, Animation.ABSOLUTE, 0);
			// duration applies only when opening; the closing branch has no animation, so hide()
			// passing 0 collapses the panel at once.
			translateAnimation.setDuration(duration);
			translateAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					lp.height = orgH;
					msgMainLayout.setLayoutParams(lp);
				}
			});
			msgMainLayout.startAnimation(translateAnimation);
		}
	}

	/**
	 * Collapses an open camera panel at once, ends the page for UAgent and clears ImageUtil's
	 * local bitmaps.
	 */
	public void hide() {
		if (isCameraFrmShow) {
			doCameraFrmChange(0);
		}
		UAgent.onPageEnd(TAG);
		ImageUtil.clearLocalBitmap();
	}

	/**
	 * 收到消息
	 */
	public static void onNewMsg(String from) {
		// Acts only when a chat is open with a bound conversation and the sender is the chat's
		// user. The unread count is reset so messages seen in the open chat are not counted, then
		// the list is reloaded.
		if (conversation != null && chatActivity != null && from != null && from.equals(currentUser.getHuanXinId())) {
			chatActivity.runOnUiThread(new Runnable() {
				public void run() {
					conversation.resetUnreadMsgCount();
					chatActivity._onMessageCountChange(true);
				}
			});
		}
	}

	public static void onMessageCountChange(final boolean reload) {
		// MainActivity is notified first in every case; the open chat is refreshed only when one
		// is live.
		MainActivity.onMessageCountChange(); // the home page's chat
		if (conversation != null && chatActivity != null) {
			chatActivity.runOnUiThread(new Runnable() {
				public void run() {
					chatActivity._onMessageCountChange(reload);
				}
			});
		}
	}

	public static void onCmdMsg() {

	}

	// 头像缓存
	public static Bitmap myTxBitmap;
	public static Bitmap userTxBitmap;
	public static Bitmap userTxBitmapBlur;

	/**
	 * For Yrql users the image is blurred with ImageUtil.fastblur using
	 * currentUser.getTxImageBlur(), otherwise used as is; a non-null cornerNum then rounds it.
	 * Both callers pass 20, and userTxBitmap must already be loaded.
	 */
	private Bitmap getTxImage(Integer cornerNum) {
		Bitmap bitmap;
		if (currentUser.isYrql()) {
			bitmap = ImageUtil.fastblur(this, userTxBitmap, currentUser.getTxImageBlur());
		} else {
			bitmap = userTxBitmap;
		}
		if (cornerNum != null) {
			bitmap = ImageUtil.getCornerBitmap(bitmap, cornerNum);
		}
		return bitmap;
	}

	/**
	 * For Yrql users the lock count and blurred image are updated first. The list is reloaded only
	 * when reload is true, but the adapter is always notified, the list scrolled and the empty
	 * background hidden.
	 */
	private void _onMessageCountChange(boolean reload) {
		if (currentUser != null && currentUser.isYrql()) {
			refreshYrqlInfoTaskOnMsg();
			userTxBitmapBlur = getTxImage(20);
		}

		if (reload) {
			refreshMessageList();
		}
		msgViewAdapter.notifyDataSetChanged();
		msgListView.setSelection(msgListView.getBottom());
		msgNoMsgBg.setVisibility(View.GONE);
	}

	/*
	 * 消息输入管理
	 */
	private boolean isOnImageTask() {
		return msgYrqlTaskTag.getVisibility() == View.VISIBLE;
	}

	// 选择图片
	BaseActivity.ChoosePhotoCallback choosePhotoCallback = new BaseActivity.ChoosePhotoCallback() {
		@Override
		public void onS(File file) {
			file.deleteOnExit();
			// The task handler is attached only when the picker was opened from the task's picture
			// button; picks from the inputer bar send a plain image.
			HxMsgHandler.sendImageMessage(currentUser, file, "", isChoosePictureTask ? getTaskMsgHandler() : null);
		}

		@Override
		public void onE() {
		}
	};

	// 监听发送事件
	private OutputListener outputListener = new InputerBar.OutputListener() {
		@Override
		public String getTargetUserId() {
			return currentUser.getHuanXinId();
		}

		@Override
		public void onToggleCamera() {
			doCameraFrmChange(500);
		}

		@Override
		public void onSendVoice(String filePath, String fileName, String length, boolean isResend) {
			HxMsgHandler.sendVoiceMessage(currentUser, filePath, fileName, length, isResend, null);
		}

		@Override
		public void onSendText(String content) {
			HxMsgHandler.sendTextMessage(currentUser, content, null);
		}

		@Override
		public void onSendImage() {
			sendCameraMessag();
		}

		@Override
		public void onSendSticker(String id, String packageName) {
			Integer aid = null;
			try {
				// The package name is parsed as a number and decremented, so "3" sends "2". A
				// package name that is not a number makes the sticker send nothing.
				aid = Integer.parseInt(packageName) - 1;
			} catch (NumberFormatException e) {
			}
			if (aid != null) {
				HxMsgHandler.sendStickerMessage(currentUser, id, "" + aid);
			}
		}

		@Override
		public void onPickPicture() {
			showChoosePicture(false);
		}

		@Override
		public void onOpenCamera() {
			// Unlike onToggleCamera, open and close act only when the panel is in the opposite
			// state.
			if (!isCameraFrmShow) {
				doCameraFrmChange(500);
			}
		}

		@Override
		public boolean isCameraOpen() {
			return isCameraFrmShow;
		}

		@Override
		public void onCloseCamera() {
			if (isCameraFrmShow) {
				doCameraFrmChange(500);
			}
		}
	};

	// 发送图片消息
	private void sendCameraMessag() {
		// In image-task mode the task handler is used. Otherwise the handler clears the input text
		// on success and returns the bar to keyboard mode once the message is built. release is
		// false, so the picture is kept after a successful send.
		OnSendMessage handler = isOnImageTask() ? getTaskMsgHandler() : new OnSendMessage() {
			@Override
			public void onS(Object obj) {
				inputFrameView.clearInputText();
			}

			@Override
			public void onE(Object obj) {
			}

			@Override
			public void onBoxMsg(EMMessage message) {
				runOnUiThread(new Runnable() {
					public void run() {
						inputerBar.setModeKeyboard(null);
					}
				});
			}
		};
		sendCameraMessag(currentUser, handler, false);
	}

	private void sendYrqlTextTaskMsg(String text, final String taskId) {
		HxMsgHandler.sendTextMessage(currentUser, text, getTaskMsgHandler());
	}

	/**
	 * Task id and text are captured when the handler is created, so later changes to yrqlInfo do
	 * not alter the tags. onBoxMsg stamps both as message attributes before sending and hides the
	 * action frame, and success runs onFinishTask. yrqlInfo must be non-null when this is called.
	 */
	private OnSendMessage getTaskMsgHandler() {
		final String taskId = yrqlInfo.getCurrentTaskId();
		final String taskText = yrqlInfo.getTaskText();
		return new OnSendMessage() {
			public void onS(Object obj) {
				onFinishTask();
			}

			@Override
			public void onE(Object obj) {
			}

			@Override
			public void onBoxMsg(EMMessage message) {
				message.setAttribute("yrql_task", taskId);
				message.setAttribute("yrql_task_text", taskText);
				runOnUiThread(new Runnable() {
					public void run() {
						msgYrqlTaskActionFrm.setVisibility(View.GONE);
						if (isOnImageTask()) {
							inputerBar.setModeKeyboard(null);
						}
					}
				});
			}
		};
	}

	/**
	 * Last task step seen per chat user id, used by doUnlockHintIfNeed to notice when a step
	 * changes between fetches.
	 */
	private HashMap<String, Integer> unlockHintHistory = new HashMap<String, Integer>();

	public int getUnlockStep() {
		return unLockStep;
	}

	/**
	 * A tip is shown when the step differs from the remembered one. With no task info, a
	 * remembered step S gives unLockStep S+1 and a tip, then the entry is cleared. With a task,
	 * the first sight records the step without a tip, an equal step does nothing, and a new step
	 * shows the tip and is recorded.
	 */
	private void doUnlockHintIfNeed() {
		// 解锁进度和记录
		boolean needTip = false;
		String tipStr = null;
		String toastStr = null;
		Integer lastStep = unlockHintHistory.get(currentUser.getUserId());
		if (yrqlInfo == null) {
			if (lastStep == null) {
				unLockStep = 100;
			} else {
				needTip = true;
				unLockStep = lastStep + 1;
				// Storing null makes the next get return null, so the next call behaves as if no
				// step had been seen.
				unlockHintHistory.put(currentUser.getUserId(), null);
			}
		} else {
			int nowStep = yrqlInfo.getCurrentTaskStep();
			if (lastStep == null) {
				unLockStep = nowStep;
				unlockHintHistory.put(currentUser.getUserId(), unLockStep);
			} else if (lastStep == nowStep) {
				unLockStep = nowStep;
			} else {
				needTip = true;
				unLockStep = nowStep;
				unlockHintHistory.put(currentUser.getUserId(), unLockStep);
			}
		}
		if (needTip) {
			// The tip follows the step just completed. For example, a remembered 2 and a new step
			// 3 select case 2. Any value outside 1 to 5 shows nothing.
			switch (unLockStep - 1) {
			case 5:
				// The final tip uses the finish image and no toast.
				showUnlockTips("恭喜完成所有情侣任务~\n你们必定是注定的一对~\n要珍惜彼此啊啊啊！！\n成功解锁对方获得的情侣评价", null, true);
				break;
			case 4:
				tipStr = "完成第四阶段任务！\n成功解锁对方足迹," + (TextUtils.isEmpty(currentUser.getFootprint()) ? "未填写" : currentUser.getFootprint()) + "!";
				// The toast reminds the local user to fill in the matching field on their own
				// profile; it is shown after the tip panel is dismissed.
				if (TextUtils.isEmpty(UserApi.getMyInfo().getFootprint())) {
					toastStr = "您的足迹信息未填写，点击个人头像可完善信息";
				}
				break;
			case 3:
				tipStr = "完成第三阶段任务！\n成功解锁对方喜欢的\n美食:" + (TextUtils.isEmpty(currentUser.getFoodLike()) ? "未填写" : currentUser.getFoodLike()) + "\n运动:"
						+ (TextUtils.isEmpty(currentUser.getSportLike()) ? "未填写" : currentUser.getSportLike());
				if (TextUtils.isEmpty(UserApi.getMyInfo().getSportLike()) || TextUtils.isEmpty(UserApi.getMyInfo().getFoodLike())) {
					toastStr = "您喜欢的美食、运动信息未填写，点击个人头像可完善信息";
				}
				break;
			case 2:
				tipStr = "完成第二阶段任务！\n成功解锁对方的职业," + (TextUtils.isEmpty(currentUser.getProfession()) ? "未填写" : currentUser.getProfession()) + "!";
				if (TextUtils.isEmpty(UserApi.getMyInfo().getProfession())) {
					toastStr = "您的职业信息未填写，点击个人头像可完善信息";
				}
				break;
			case 1:
				tipStr = "完成第一阶段任务！\n成功解锁对方星座:"
						+ (TextUtils.isEmpty(currentUser.getConstellation()) ? "未填写" : currentUser.getConstellation()) + "!";
				if (TextUtils.isEmpty(UserApi.getMyInfo().getConstellation())) {
					toastStr = "您的星座信息未完善，点击头像可完善信息";
				}
				break;
			}
			if (tipStr != null) {
				showUnlockTips(tipStr, toastStr, false);
			}
		}
	}

	/**
	 * Called from a send callback, so the view changes go through runOnUiThread. The bar is hidden
	 * and image mode left at once; after the server accepts the finish, the task is fetched again
	 * and a yrql_task_finish command with this user's id goes to the chat user. Exceptions in that
	 * success path are ignored.
	 */
	private void onFinishTask() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (isOnImageTask()) {
					stopYrqlImageTask();
					inputerBar.setModeKeyboard(null);
				}
				hideYrqlTask();
			}
		});
		YrqlApi.yrqlTaskFinish(currentUser.getMatchId(), new DmCallback() {
			@Override
			public void onSucc(Object obj) {
				try {
					runOnUiThread(new Runnable() {
						public void run() {
							refreshYrqlInfoTask();
							unmask();
						}
					});
					HxMsgHandler.sendCmdMessage(currentUser.getHuanXinId(), "yrql_task_finish", null, "userId", G.getUserId());
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Returns at once when the guide for GUIDE_MSG_SHOWN has already been shown. The image is
	 * placed 20 ms later, once views have sizes: centred on GValue.getSW(0.5) and just below the
	 * task bar. For example, 540 minus half of a 400-wide image gives x = 340.
	 */
	public void startGuide() {
		if (Core.isGuideShown(AttrKeys.GUIDE_MSG_SHOWN))
			return;
		Guide guide = new Guide(this);
		// 下面这个用于控制点击立即开启的位置
		guide.setButtonY(GValue.getSW());
		final ImageView view = guide.getImageView(R.drawable.newer_guide_android_4);
		guide.show(null);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				// 这里设置任务条的位置
				float y = msgYrqlTaskBar.getHeight();
				float x = (float) (GValue.getSW(0.5) - view.getWidth() * 0.5);
				view.setX(x);
				view.setY(y);
			}
		}, 20);
	}

	/**
	 * The views are looked up on the first call, and touching the frame dismisses the panel. The
	 * panel slides in from GValue.getSW() to the right over 500 ms. A second call before dismissal
	 * replaces the pending toast.
	 */
	public void showUnlockTips(String tips, String toastStr, boolean success) {
		unLockTipsToastStr = toastStr;
		if (unLockTips == null) {
			unLockTips = findViewById(R.id.unLockTips);
			unLockTipsFrm = findViewById(R.id.unLockTipsFrm);
			unLockTipsText = (TextView) findViewById(R.id.unLockTipsText);
			unLockImageView = (ImageView) findViewById(R.id.unLockImageView);
			unLockTipsFrm.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideUnLockTips();
					return false;
				}
			});
		}
		unLockTipsText.setText(tips);
		unLockImageView.setImageResource(success ? R.drawable.lover_task_finish : R.drawable.unlock_speed_up);

		unLockTipsFrm.setVisibility(View.VISIBLE);
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, GValue.getSW(), Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
				Animation.ABSOLUTE, 0f);
		translateAnimation.setDuration(500);
		unLockTips.startAnimation(translateAnimation);
	}

	public void hideUnLockTips() {
		// The panel slides left by its own width over 500 ms. When the slide ends the frame is
		// hidden and any pending toast is shown once.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -1 * unLockTips.getWidth(),
				Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
		translateAnimation.setDuration(500);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				unLockTipsFrm.setVisibility(View.GONE);
				if (unLockTipsToastStr != null) {
					toast(unLockTipsToastStr);
					unLockTipsToastStr = null;
				}
			}
		});
		unLockTips.startAnimation(translateAnimation);
	}

	// 拍照并发送图片消息
	public void sendCameraMessag(final JsonUser user, final OnSendMessage onSendMsg, final boolean release) {
		if (!Core.hasLogin()) {
			toast("登陆后才能发送消息");
			if (onSendMsg != null) {
				onSendMsg.onE(null);
			}
		} else if (!NetUtils.hasNetwork(this)) {
			toast(getResources().getString(R.string.the_current_network));
			if (onSendMsg != null) {
				onSendMsg.onE(null);
			}
		} else {
			tackPicture(new DmCallback() {
				@Override
				public void onSucc(Object obj) {
					File file = (File) obj;
					camera.restart();
					HxMsgHandler.sendImageMessage(user, file, inputFrameView.getInputText(), new OnSendMessage() {
						@Override
						public void onS(Object result) {
							if (release) {
								camera.releasePic();
							}
							if (onSendMsg != null) {
								onSendMsg.onS(result);
							}
						}

						@Override
						public void onE(Object result) {
							camera.releasePic();
							if (onSendMsg != null) {
								onSendMsg.onE(result);
							}
						}

						@Override
						public void onBoxMsg(EMMessage message) {
							if (onSendMsg != null) {
								onSendMsg.onBoxMsg(message);
							}
						}
					});
				}

				@Override
				public void onError(Object obj) {
					super.onError(obj);
					onSendMsg.onE(obj);
				}
			});
		}
	}

	// 拍照并保存到存储卡的AoAo目录
	public void tackPicture(final DmCallback cb) {
		// A released camera cannot take a picture, so the call fails at once with onError(null).
		if (camera.isReleased()) {
			toast("摄像头未打开");
			cb.onError(null);
		} else {
			camera.tackPicture(new CameraView.myCallback() {
				@Override
				public void onFinish(Bitmap bitmap) {
					try {
						String sdCard = Environment.getExternalStorageDirectory().getPath();
						String dirFilePath = sdCard + File.separator + "AoAo";
						File dirFile = new File(dirFilePath);
						if (!dirFile.exists()) {
							// mkdir creates only the last directory level; if it cannot,
							// createTempFile throws and the catch reports the storage failure.
							dirFile.mkdir();
						}
						// The file gets the "aoao" prefix and an empty suffix, so its name has no
						// extension.
						File file = File.createTempFile("aoao", "", dirFile);
						// The JPEG is written at quality 100, and try-with-resources closes the
						// stream even when compress throws.
						try (BufferedOutputStream bOutputStream = new BufferedOutputStream(new FileOutputStream(file))) {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bOutputStream);
							bOutputStream.flush();
						}
						cb.onSucc(file);
					} catch (Exception e) {
						e.printStackTrace();
						toast("存储出错");
						cb.onError(null);
					}
				}

				@Override
				public void onCameraBusy() {
					cb.onError(null);
					toast("摄像头正忙碌中");
				}
			});
		}
	}

	/**
	 * A press starts recording through pressSpeaker, and moving above the button's top edge
	 * switches the hint to cancel. Release either discards the recording or sends it, and any
	 * other action discards it.
	 */
	class PressToSpeakListen implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// If recording cannot start, the event is consumed and no hint is shown; otherwise
				// control falls through so the hint is set right away.
				if (pressSpeaker.onPressToSpeakStart(currentUser.getUserId())) {
					v.setPressed(true);
				} else {
					return true;
				}
				// 继续执行下面的提示更新
			case MotionEvent.ACTION_MOVE: {
				// A negative y means the finger is above the button's top edge, which cancels on
				// release.
				if (event.getY() < 0) {
					pressSpeaker.recordingHint.setText(getString(R.string.release_to_cancel));
					pressSpeaker.recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
				} else {
					pressSpeaker.recordingHint.setText(getString(R.string.move_up_to_cancel));
					pressSpeaker.recordingHint.setBackgroundColor(Color.TRANSPARENT);
				}
				break;
			}
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				pressSpeaker.recordingContainer.setVisibility(View.INVISIBLE);
				if (pressSpeaker.wakeLock.isHeld())
					pressSpeaker.wakeLock.release();
				if (event.getY() < 0) {
					// discard the recorded audio.
					pressSpeaker.voiceRecorder.discardRecording();

				} else {
					// stop recording and send voice file
					String st1 = getResources().getString(R.string.Recording_without_permission);
					String st2 = getResources().getString(R.string.The_recording_time_is_too_short);
					String st3 = getResources().getString(R.string.send_failure_please);
					try {
						int length = pressSpeaker.voiceRecorder.stopRecoding();
						// A positive length is sent as a voice message, with the task handler only
						// for the task's voice button. The -1011 result shows the
						// Recording_without_permission string, and any other result shows the
						// too-short string.
						if (length > 0) {
							HxMsgHandler.sendVoiceMessage(currentUser, pressSpeaker.voiceRecorder.getVoiceFilePath(),
									pressSpeaker.voiceRecorder.getVoiceFileName(currentUser.getUserId()), Integer.toString(length), false, //
									v == msgYrqlTaskPlayVoiceBtn ? getTaskMsgHandler() : null);
						} else if (length == -1011) {
							// 没有录音权限
							toast(st1);
						} else {
							toast(st2);
						}
					} catch (Exception e) {
						e.printStackTrace();
						toast(st3);
					}
				}
				return true;
			default:
				// Any other action hides the recording view and discards the recording, and
				// returns false.
				pressSpeaker.recordingContainer.setVisibility(View.INVISIBLE);
				if (pressSpeaker.voiceRecorder != null)
					pressSpeaker.voiceRecorder.discardRecording();
				return false;
			}
			// Reached after ACTION_DOWN or ACTION_MOVE, so the rest of the gesture keeps coming to
			// this listener.
			return true;
		}
	}

}
