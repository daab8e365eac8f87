/*
 * Drives the chat screen for one conversation partner. setUser binds a JsonUser, loads its
 * EMConversation from the Easemob chat SDK into the shared messages list that MsgViewAdapter
 * renders, and starts loading the partner's avatar. Outgoing text, voice, sticker and image
 * messages go from InputerBar's OutputListener and the press-to-speak listener to HxMsgHandler.
 * For users with isYrql true and a real match id, show and incoming messages fetch couple-task
 * state through YrqlApi and lay out the task bar by task type; task answers are sent with a
 * handler that tags the message and then reports the task finished. setUser must run before show,
 * because show and most handlers read currentUser, conversation and the adapter.
 */
package com.pellaro.aoao.contrler;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.pellaro.aoao.AttrKeys;
import com.pellaro.aoao.GValue;
import com.pellaro.aoao.R;
import com.pellaro.aoao.UAgent;
import com.pellaro.aoao.activity.BaseActivity;
import com.pellaro.aoao.activity.MainActivity;
import com.pellaro.aoao.adapter.MsgViewAdapter;
import com.pellaro.aoao.element.InputFrameView;
import com.pellaro.aoao.element.InputerBar;
import com.pellaro.aoao.element.RefreshView;
import com.pellaro.aoao.element.XListView;
import com.pellaro.aoao.element.XListView.IXListViewListener;
import com.pellaro.aoao.element.dialog.CustomDialog;
import com.pellaro.aoao.json.JsonLoginRsl;
import com.pellaro.aoao.json.JsonUser;
import com.pellaro.aoao.json.JsonYrqlTask;
import com.pellaro.aoao.myapi.DmCallback;
import com.pellaro.aoao.myapi.DreamApi;
import com.pellaro.aoao.myapi.UserApi;
import com.pellaro.aoao.myapi.YrqlApi;
import com.pellaro.aoao.utils.ImageUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Names such as findViewById, mainActivity, mainFrm, cameraFrm, inputFrameView, btnVoice, setAttr
 * and getAttr are not declared in this class and have no static import, so they are inherited from
 * BaseContrler or its supertypes.
 */
public class MsgContrler extends BaseContrler {

	private final static String TAG = "DM_MsgContrler";

	/**
	 * These three bitmaps are static, so every instance shares them and they keep their values
	 * across setUser calls until overwritten. myTxBitmap is built once in show from the signed-in
	 * user's bitmap. userTxBitmap is the partner's raw avatar. userTxBitmapBlur is derived from it
	 * by getTxImage.
	 */
	public static Bitmap myTxBitmap;
	public static Bitmap userTxBitmap;
	public static Bitmap userTxBitmapBlur;

	public MsgViewAdapter msgViewAdapter;
	private static XListView msgListView;
	private EMConversation conversation;
	/**
	 * This is the same list object handed to MsgViewAdapter. refreshMessageList and loadMoreMsg
	 * change it in place and then notify the adapter; assigning a new list here would leave the
	 * adapter showing the old one.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	public JsonUser currentUser;
	public static String userHuanXinId;

	private LinearLayout usrInfoLayout;
	private LinearLayout msgMainLayout;
	private View msgTopBanner;

	private ImageView mainMsgUsrInfoTX;
	private TextView mainMsgUsrInfoName;
	private TextView mainMsgYrqlTxBlur;
	private View mainMsgYrqlTag;
	private TextView mainMsgYrqlTimeLeft;
	private View mainMsgYrqlDetail;
	/**
	 * Holds the latest task state from the server, or null when the server returned nothing. It is
	 * written in the YrqlApi callback and read by the click handlers and getTaskMsgHandler.
	 */
	public JsonYrqlTask yrqlInfo;

	private View mainMsgLoadHdTxt;

	private InputerBar inputerBar = null;

	/**
	 * Set while a load-more pass is in progress and cleared one second later, so repeated pull
	 * events inside that second are ignored.
	 */
	private boolean isLoadingMore = false;

	// 任务区域UI
	private TextView msgUserName;
	private TextView msgYrqlTaskTitle;
	private TextView msgYrqlTaskText;
	private TextView msgYrqlTaskWaitingMsg;
	private View msgYrqlTaskBar;
	private View msgYrqlTaskActionFrm;
	private Button msgYrqlTaskPlayImageBtn;
	private View msgYrqlTaskPlayPictureBtn;
	private View msgYrqlTaskPlayVoiceBtn;

	private View msgYrqlTaskChoices;
	private Button msgYrqlTaskChoice1;
	private Button msgYrqlTaskChoice2;
	private Button msgYrqlTaskChoice3;
	private Button msgYrqlTaskChoice4;

	private View msgYrqlTaskTag;
	private ImageView msgNoMsgBg;

	public MsgContrler(MainActivity act) {
		super(act);

		inputerBar = new InputerBar(act, outputListener);

		msgMainLayout = (LinearLayout) findViewById(R.id.msgMainLayout);
		cameraFrm = findViewById(R.id.msgCameraFrm);

		msgNoMsgBg = (ImageView) findViewById(R.id.msgNoMsgBg);
		// Sizes the no-message background to the full GValue screen height and width.
		msgNoMsgBg.getLayoutParams().height = GValue.getSH();
		msgNoMsgBg.getLayoutParams().width = GValue.getSW();

		findViewById(R.id.msgBackView).setOnClickListener(onBtnClick);
		findViewById(R.id.msgUsrInfoView).setOnClickListener(onBtnClick);

		mainFrm = findViewById(R.id.mainMsgFrm);
		msgTopBanner = findViewById(R.id.msgTopBanner);

		// 任务区域，控件初始化及响应设置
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

		LayoutParams cp1 = msgYrqlTaskChoice1.getLayoutParams();
		LayoutParams cp2 = msgYrqlTaskChoice2.getLayoutParams();
		LayoutParams cp3 = msgYrqlTaskChoice3.getLayoutParams();
		LayoutParams cp4 = msgYrqlTaskChoice4.getLayoutParams();
		cp1.width = cp2.width = cp3.width = cp4.width = GValue.getSW(0.45);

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

		// 解锁提示图片大小
		LayoutParams lp = findViewById(R.id.unLockImageView).getLayoutParams();
		// Makes the unlock hint image square.
		lp.height = lp.width = GValue.getSW(0.5);

		inputFrameView = (InputFrameView) findViewById(R.id.msgInputFrame);
		inputFrameView.setCameraView(MainActivity.camera, true);
		inputFrameView.setTopLeftBtn(R.drawable.aoao_back_alpha,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.btnVoice();
						// The top-left button of the input frame returns the input bar to keyboard
						// mode.
						inputerBar.setModeKeyboard(null);
					}
				});
		initMsgListView();
		inputerBar.initView();

		// One PressToSpeakListen class serves both the task voice button and the input bar's talk
		// button. On release it compares the view with msgYrqlTaskPlayVoiceBtn to decide whether
		// the recording is sent as a task answer.
		msgYrqlTaskPlayVoiceBtn.setOnTouchListener(new PressToSpeakListen());
		inputerBar.getButtonPressToSpeak().setOnTouchListener(
				new PressToSpeakListen());
	}

	/**
	 * Forwards list touches to the pull-to-refresh header and maps load-more to loadMoreMsg. Any
	 * touch on the list also hides the soft keyboard; the listener returns false, so the list
	 * still scrolls.
	 */
	private void initMsgListView() {
		msgListView = (XListView) findViewById(R.id.mainMsgListView);
		msgListView.progressBar = findViewById(R.id.msgViewHeaderProBar);

		final RefreshView refreshView = (RefreshView) findViewById(R.id.msgViewHeaderRefreashView);
		refreshView.listView = msgListView;
		msgListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onTouchEvent(MotionEvent motionEvent) {
				refreshView.onTouchEvent(motionEvent);
			}

			@Override
			public void onLoadMore() {
				loadMoreMsg();
			}
		});
		msgListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mainActivity.hideKeyboard();
				inputerBar.onHideKeyboad();
				return false;
			}
		});
	}

	/**
	 * Prepends up to five older messages from the local database, anchored on the oldest message
	 * held (index 0), so the list stays oldest first. For example, with 12 messages in memory the
	 * DB is asked for up to 5 older than messages.get(0), and they go to the front, giving up to
	 * 17. A toast always reports the outcome.
	 */
	private void loadMoreMsg() {
		if (isLoadingMore) {
			return;
		}
		isLoadingMore = true;

		System.gc();

		final String toast;

		// With no messages there is no anchor id, so the database is not queried.
		if (messages.size() == 0) {
			// 没有消息记录
			toast = "没有消息记录";
		} else {
			EMMessage msg = messages.get(0);
			List<EMMessage> newMsgs = conversation.loadMoreMsgFromDB(
					msg.getMsgId(), 5);
			if (newMsgs.size() > 0) {
				messages.addAll(0, newMsgs);
				msgViewAdapter.notifyDataSetChanged();
				toast = "加载完毕";
			} else {
				toast = "没有更多消息记录";
			}
		}

		// The list's load-more state and the guard flag are both reset after a fixed one-second
		// delay, whatever the outcome.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				msgListView.onLoadMoreFinish();
				isLoadingMore = false;
			}
		}, 1000);

		mainActivity.Toast(toast);
	}

	/**
	 * Refills the list in place so the adapter keeps its reference. It needs conversation to be
	 * set, which only happens in setUser. The adapter is not notified here; callers do that.
	 */
	public void refreshMessageList() {
		messages.clear();
		List<EMMessage> msgs = conversation.getAllMessages();
		Log.v(TAG, "msgSize:" + msgs.size());
		messages.addAll(msgs);
	}

	/**
	 * Clears userTxBitmapBlur first so a blurred avatar from the previous partner is not kept
	 * while the new image loads. The load is asynchronous: both bitmaps are set later in
	 * onLoadingComplete, and nothing is updated on failure or cancel.
	 */
	public void setUser(JsonUser user) {
		this.currentUser = user;
		userHuanXinId = user.getHuanXinId();
		userTxBitmapBlur = null;
		ImageUtil.loadBitmapImage(currentUser.getTxImage(),
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							final Bitmap loadedBitmap) {
						userTxBitmap = loadedBitmap;
						// getTxImage reads userTxBitmap, so that field must be assigned on the
						// line before.
						userTxBitmapBlur = getTxImage(20);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		conversation = EMChatManager.getInstance().getConversation(
				userHuanXinId);
		refreshMessageList();

		// A new adapter is built over the same messages list for each partner. The selection moves
		// to the last index so the view opens at the newest message.
		msgViewAdapter = new MsgViewAdapter(mainActivity, messages);
		msgListView.setAdapter(msgViewAdapter);
		msgListView.setSelection(messages.size() - 1);

		// 设置为已读
		conversation.resetUnreadMsgCount();
	}

	/**
	 * Returns true only when currentUser is non-null, isYrql is true and the match id is neither
	 * empty nor "0". For example, a match id of "0" gives false, so no task request is made.
	 */
	private boolean hasYrqlMatchId() {
		boolean result = false;

		if (currentUser != null && currentUser.isYrql()) {
			String matchId = currentUser.getMatchId();
			if (!TextUtils.isEmpty(matchId) && !"0".equals(matchId)) {
				result = true;
			}
		}

		return result;
	}

	public boolean refreshYrqlInfoTask() {
		return refreshYrqlInfoTask(null);
	}

	/**
	 * Returns true as soon as a request is issued, not when it succeeds; the task UI is updated
	 * later from the callback. Returns false without any request when there is no match id, and
	 * show uses that to hide the task bar.
	 */
	public boolean refreshYrqlInfoTask(final String lockFlag) {

		boolean result = false;

		if (!hasYrqlMatchId()) {
			return result;
		}

		result = true;

		final String matchId = currentUser.getMatchId();

		YrqlApi.getYrqlInfo(matchId, lockFlag, new DmCallback() {
			@Override
			public void onSucc(Object obj) {

				// An empty response clears yrqlInfo on the UI thread and calls doUnlockHintIfNeed
				// with no info, which can show a final hint if a step was recorded for this
				// partner. It then hides the bar.
				if (obj == null) {
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							yrqlInfo = null;
							doUnlockHintIfNeed(); // 解锁提示
							hideYrqlTask();
						}
					});
				} else if (matchId.equals(currentUser.getMatchId())) {// 仍是当前用户的信息
					yrqlInfo = new JsonYrqlTask((JSONObject) obj);

					MainActivity.mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								doUnlockHintIfNeed(); // 解锁提示

								// 锁定了，显示锁定信息
								if ("Y".equals(yrqlInfo.getLockFlag())) {
									int lockCount = yrqlInfo
											.getLockCount(currentUser);
									if (lockCount <= 0) {
										refreshYrqlInfoTask("N");
										return;
									}
									msgYrqlTaskWaitingMsg.setText("先聊一会吧，"
											+ lockCount + "条消息之后开启下一个情侣任务");
									msgYrqlTaskTitle.setVisibility(View.GONE);
									msgYrqlTaskText.setVisibility(View.GONE);
									msgYrqlTaskActionFrm
											.setVisibility(View.GONE);
								} else {
									// 等待对方完成
									if (yrqlInfo.isMeWaiting()) {
										msgYrqlTaskActionFrm
												.setVisibility(View.GONE);
										msgYrqlTaskWaitingMsg
												.setText("等待对方完成此任务才可以启动下一任务");
										msgYrqlTaskWaitingMsg
												.setVisibility(View.VISIBLE);
										msgYrqlTaskText
												.setVisibility(View.VISIBLE);
									} else {
										if (yrqlInfo.isWaitingMe()) {
											msgYrqlTaskWaitingMsg
													.setText("(对方已完成此任务，正等你哦)");
											msgYrqlTaskWaitingMsg
													.setVisibility(View.VISIBLE);
										} else {
											msgYrqlTaskWaitingMsg
													.setVisibility(View.GONE);
										}
										msgYrqlTaskActionFrm
												.setVisibility(View.VISIBLE);
										msgYrqlTaskText
												.setVisibility(View.VISIBLE);

										// 设置动作按钮
										msgYrqlTaskPlayImageBtn
												.setVisibility(View.GONE);
										msgYrqlTaskPlayPictureBtn
												.setVisibility(View.GONE);
										msgYrqlTaskPlayVoiceBtn
												.setVisibility(View.GONE);
										msgYrqlTaskChoices
												.setVisibility(View.GONE);

										if (yrqlInfo.isImageType()) {
											msgYrqlTaskPlayImageBtn
													.setVisibility(View.VISIBLE);
										} else if (yrqlInfo.isVoiceType()) {
											msgYrqlTaskPlayVoiceBtn
													.setVisibility(View.VISIBLE);
										} else if (yrqlInfo.isChoiceType()) {
											msgYrqlTaskChoices
													.setVisibility(View.VISIBLE);
											msgYrqlTaskChoice1
													.setText(yrqlInfo
															.getChoice1());
											msgYrqlTaskChoice2
													.setText(yrqlInfo
															.getChoice2());
											// Choice 3 is shown only when it is non-empty, and
											// choice 4 only when choice 3 is shown as well. For
											// example, choices "A","B","","D" show only the first
											// two buttons.
											if (!TextUtils.isEmpty(yrqlInfo
													.getChoice3())) {
												msgYrqlTaskChoice3
														.setText(yrqlInfo
																.getChoice3());
												msgYrqlTaskChoice3
														.setVisibility(View.VISIBLE);
												if (!TextUtils
														.isEmpty(yrqlInfo
																.getChoice4())) {
													msgYrqlTaskChoice4
															.setText(yrqlInfo
																	.getChoice4());
													msgYrqlTaskChoice4
															.setVisibility(View.VISIBLE);
												} else {
													msgYrqlTaskChoice4
															.setVisibility(View.GONE);
												}
											} else {
												msgYrqlTaskChoice3
														.setVisibility(View.GONE);
												msgYrqlTaskChoice4
														.setVisibility(View.GONE);
											}
										} else if (yrqlInfo.isPictureType()) {
											msgYrqlTaskPlayPictureBtn
													.setVisibility(View.VISIBLE);
										}
									}
								}

								msgYrqlTaskTitle.setText(yrqlInfo.getTaskName()
										+ yrqlInfo.getStepInfoStr());
								msgYrqlTaskText.setText(yrqlInfo.getTaskText());
								msgYrqlTaskTitle.setVisibility(View.VISIBLE);

								// Steps outside 1 to 5 keep white. Each value is a colour resource
								// id that getColor resolves.
								int color = android.R.color.white;

								switch (yrqlInfo.getCurrentTaskStep()) {
								case 1:
									color = R.color.yrql_task_step1;
									break;
								case 2:
									color = R.color.yrql_task_step2;
									break;
								case 3:
									color = R.color.yrql_task_step3;
									break;
								case 4:
									color = R.color.yrql_task_step4;
									break;
								case 5:
									color = R.color.yrql_task_step5;
									break;
								}

								msgYrqlTaskBar
										.setBackgroundColor(mainActivity
												.getResources().getColor(color));
								if (msgYrqlTaskBar.getVisibility() != View.VISIBLE) {
									msgYrqlTaskBar.setVisibility(View.VISIBLE);
								}

								// The bar slides down from one bar-height above its place over 500
								// ms. Only when the slide ends is startGuide called, so the guide
								// is placed after the bar is in place.
								TranslateAnimation translateAnimation = new TranslateAnimation(
										Animation.ABSOLUTE, 0,
										Animation.ABSOLUTE, 0,
										Animation.ABSOLUTE, msgYrqlTaskBar
												.getHeight() * -1,
										Animation.ABSOLUTE, 0);
								translateAnimation.setDuration(500);
								translateAnimation
										.setAnimationListener(new AnimationListener() {

											@Override
											public void onAnimationStart(
													Animation animation) {
											}

											@Override
											public void onAnimationRepeat(
													Animation animation) {
											}

											@Override
											public void onAnimationEnd(
													Animation animation) {
												startGuide();
											}
										});

								msgYrqlTaskBar
										.startAnimation(translateAnimation);

							} catch (Exception e) {
							}
						}
					});
				}
			}
		});

		return result;
	}

	/**
	 * Runs on each message-count change and uses the cached yrqlInfo without a network call. Only
	 * a lock count of exactly zero asks the server again with "N". A positive count updates the
	 * waiting text, and a negative count leaves the UI unchanged.
	 */
	public void refreshYrqlInfoTaskOnMsg() {

		if (!hasYrqlMatchId()) {
			return;
		}

		if (yrqlInfo == null) {
			return;
		}

		// 如果在等待解锁的过程中
		int lockCount = yrqlInfo.getLockCount(currentUser);
		if (lockCount == 0) {
			refreshYrqlInfoTask("N");
		} else if (lockCount > 0) {
			// 更新等待解锁消息条数
			msgYrqlTaskWaitingMsg.setText(lockCount + "条消息之后开启下一个情侣任务");
			msgYrqlTaskWaitingMsg.setVisibility(View.VISIBLE);
		}
	}

	private void hideYrqlTask() {
		msgYrqlTaskBar.setVisibility(View.GONE);
	}

	/**
	 * Switches the input bar to camera mode and pops the task tag in, scaling it from 20% to full
	 * size about its centre over 200 ms. The tag's visibility is the state that isOnImageTask
	 * reads, so the next press of the play button sends the photo instead of starting again.
	 */
	private void startYrqlImageTask() {
		inputerBar.setModeCamera(null);
		Animation animation = new ScaleAnimation(0.2f, 1f, 0.2f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(200);
		msgYrqlTaskTag.setVisibility(View.VISIBLE);
		msgYrqlTaskTag.startAnimation(animation);
		msgYrqlTaskPlayImageBtn.setText("拍摄");
	}

	/**
	 * Hiding the tag ends image-task mode, because isOnImageTask only checks that visibility.
	 */
	private void stopYrqlImageTask() {
		msgYrqlTaskTag.setVisibility(View.GONE);
		msgYrqlTaskPlayImageBtn.setText("Play");
	}

	/**
	 * The chosen file is marked for deletion when the VM exits. It is sent as a task answer only
	 * when the picker was opened from the task picture button.
	 */
	BaseActivity.ChoosePhotoCallback choosePhotoCallback = new BaseActivity.ChoosePhotoCallback() {
		@Override
		public void onS(File file) {
			file.deleteOnExit();
			HxMsgHandler.sendImageMessage(
					currentUser,
					file,
					"",
					isChoosePictureTask ? getTaskMsgHandler() : null);
		}

		@Override
		public void onE() {
		}
	};

	/**
	 * Set every time the picker opens: true from the task picture button, false from the input
	 * bar's pick-picture action.
	 */
	private boolean isChoosePictureTask = false;

	private void showChoosePicture(boolean isYrqlTag) {
		this.isChoosePictureTask = isYrqlTag;
		mainActivity.showChoosePhoto(choosePhotoCallback);
	}

	/**
	 * Opens the profile screen for the current partner; currentUser must already be set.
	 */
	public void showUsrInfo() {
		mainActivity.openMyInfoAct(currentUser.getUserId());
	}

	private void hideUsrInfo() {
		usrInfoLayout.setVisibility(View.GONE);
	}

	private void deleteFriend() {
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(MainActivity.mainActivity);
		ibuilder.setTitle(R.string.prompt);
		ibuilder.setMessage("确定要删除该好友吗？");
		ibuilder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						MainActivity.mainActivity.Mask("正在删除...");
						UserApi.deleteFriend(
								new DmCallback() {
									@Override
									public void onSucc(Object obj) {
										MainActivity.mainActivity
												.refresFriendList(new DmCallback() {
													@Override
													public void onSucc(
															Object obj) {
														MainActivity.mainActivity
																.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		MainActivity.mainActivity
																				.Unmask();
																		MainActivity.mainActivity
																				.Toast("成功删除好友");
																		hideUsrInfo();
																		MainActivity
																				.showHomePage();
																	}
																});
													}
												});
									}
								}, currentUser.getUserId(),
								currentUser.getHuanXinId());
					}
				});
		ibuilder.setNegativeButton(R.string.cancel, null);
		ibuilder.create().show();
	}

	@Override
	public boolean onBackKey() {
		if (usrInfoLayout != null && usrInfoLayout.getVisibility() == View.VISIBLE) {
			hideUsrInfo();
			return false;
		}
		return super.onBackKey();
	}

	/**
	 * Connects the input bar to HxMsgHandler. Text, voice and sticker messages sent from here pass
	 * no completion handler, so they never count as task answers.
	 */
	private InputerBar.OutputListener outputListener = new InputerBar.OutputListener() {
		@Override
		public void onSendVoice(String voicePath, String voiceName,
				String length, boolean isResend) {
			HxMsgHandler.sendVoiceMessage(currentUser, voicePath,
					voiceName, length, isResend,
					null);
		}

		@Override
		public void onSendText(String text) {
			HxMsgHandler.sendTextMessage(
					currentUser,
					text,
					null);
		}

		@Override
		public void onSendImage() {
			sendCameraMessag();
		}

		@Override
		public void onSendSticker(String id, String packageName) {
			// The package name is parsed as an integer and lowered by one. For example, "3" is
			// sent as "2"; text that is not a number throws NumberFormatException.
			HxMsgHandler.sendStickerMessage(currentUser, id, "" + (Integer.parseInt(packageName) - 1));
		}

		@Override
		public void onPickPicture() {
			showChoosePicture(false);
		}

		@Override
		public void onOpenCamera() {
			// Open and close only toggle when the flag shows the opposite state, whereas
			// onToggleCamera always flips.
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

		@Override
		public void onToggleCamera() {
			doCameraFrmChange(500);
		}

		@Override
		public String getTargetUserId() {
			return currentUser.getHuanXinId();
		}
	};

	/**
	 * Starts true, so the first show() calls doCameraFrmChange(0) and the chat always opens with
	 * the camera frame closed.
	 */
	private boolean isCameraFrmShow = true;

	/**
	 * Closing locks the text field, hides the camera frame, restores the banner and ends any image
	 * task. The camera is released two seconds later only if the frame is still closed and this
	 * controller is still current, so a quick reopen keeps it running. Opening restarts the camera
	 * and slides msgMainLayout down from one screen width above. The duration argument only
	 * affects the opening slide.
	 */
	private void doCameraFrmChange(int animationDuration) {
		int screenHeight = GValue.getSH();
		int screenWidth = GValue.getSW();
		if (isCameraFrmShow) {
			isCameraFrmShow = false;
			inputFrameView.lockEditText();
			cameraFrm.setVisibility(View.GONE);
			msgTopBanner.setVisibility(View.VISIBLE);
			stopYrqlImageTask();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isCameraFrmShow
							&& MainActivity.currentContrler == MainActivity.msgContrler) {
						MainActivity.camera.release();
					}
				}
			}, 2000);
		} else {
			isCameraFrmShow = true;
			MainActivity.camera.restart();
			inputFrameView.unLockEditText();
			final ViewGroup.LayoutParams lp = msgMainLayout.getLayoutParams();
			final int orgH = lp.height;
			// The layout is made taller during the slide (screen height plus screen width, e.g.
			// 1920 + 1080 = 3000), and its original height is restored when the animation ends.
			lp.height = screenHeight + screenWidth;
			msgMainLayout.setLayoutParams(lp);
			msgTopBanner.setVisibility(View.GONE);
			cameraFrm.setVisibility(View.VISIBLE);
			TranslateAnimation translateAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, screenWidth * -1, Animation.ABSOLUTE, 0);

			translateAnimation.setDuration(animationDuration);
			translateAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					lp.height = orgH;
					msgMainLayout.setLayoutParams(lp);
				}
			});
			msgMainLayout.startAnimation(translateAnimation);
		}
	}

	/**
	 * Order matters here: the camera frame closes first and the input bar returns to keyboard
	 * mode. The user's rounded avatar is built only once, because the field is static. The
	 * empty-state background is set, super.show runs, and only then is task state requested; when
	 * there is no match id the bar is hidden.
	 */
	@Override
	public void show() {

		UAgent.onPageStart(TAG);

		if (isCameraFrmShow) {
			doCameraFrmChange(0);
		}

		inputerBar.setModeKeyboard(null);
		if (myTxBitmap == null) {
			myTxBitmap = ImageUtil.getCornerBitmap(JsonLoginRsl.myTxBitmap, 20);
		}

		msgUserName.setText(currentUser.getUserName());
		if (messages.size() == 0) {
			msgNoMsgBg.setImageBitmap(ImageUtil.getBitmapByRes(mainActivity,
					R.drawable.no_msg_bg));
			msgNoMsgBg.setVisibility(View.VISIBLE);
		} else {
			msgNoMsgBg.setVisibility(View.GONE);
		}

		inputerBar.refresh();
		super.show();

		// 针对圆来圈任务，在进入时，要判断是不是需要解锁
		if (!refreshYrqlInfoTask()) {
			hideYrqlTask();
		}
	}

	/**
	 * Closes the camera frame if it is open, ends page tracking and clears the cached local
	 * bitmaps before the base class hides the view.
	 */
	@Override
	public void hide() {
		if (isCameraFrmShow) {
			doCameraFrmChange(0);
		}
		UAgent.onPageEnd(TAG);
		ImageUtil.clearLocalBitmap();
		super.hide();
	}

	/**
	 * Does nothing until setUser has set a conversation. Otherwise it marks messages read and
	 * reloads the list.
	 */
	public void onNewMsg() {
		if (conversation != null) {
			conversation.resetUnreadMsgCount();
			onMessageCountChange();
		}
	}

	/**
	 * For isYrql users the raw avatar is blurred with the radius from getTxImageBlur; other users
	 * get it as is. The corners are then rounded when corner is non-null. It reads userTxBitmap,
	 * so it depends on the avatar load having completed.
	 */
	private Bitmap getTxImage(Integer corner) {
		Bitmap result;
		if (currentUser.isYrql()) {
			result = ImageUtil.fastblur(mainActivity, userTxBitmap,
					currentUser.getTxImageBlur());
		} else {
			result = userTxBitmap;
		}
		if (corner != null) {
			result = ImageUtil.getCornerBitmap(result, corner);
		}
		return result;
	}

	/**
	 * For isYrql partners this first updates the lock count and rebuilds the blurred avatar. It
	 * then reloads the whole list, scrolls to the last item and hides the empty-state background.
	 */
	public void onMessageCountChange() {
		if (currentUser != null && currentUser.isYrql()) {
			refreshYrqlInfoTaskOnMsg();
			userTxBitmapBlur = getTxImage(20);
		}
		refreshMessageList();
		msgViewAdapter.notifyDataSetChanged();
		msgListView.setSelection(msgViewAdapter.getCount() - 1);
		msgNoMsgBg.setVisibility(View.GONE);
	}

	private boolean isOnImageTask() {
		return msgYrqlTaskTag.getVisibility() == View.VISIBLE;
	}

	/**
	 * During an image task the photo goes out as a task answer. Otherwise the handler clears the
	 * input text on success and switches back to keyboard mode, on the UI thread, once the message
	 * has been built.
	 */
	private void sendCameraMessag() {
		mainActivity.sendCameraMessag(
				currentUser,
				isOnImageTask() ? getTaskMsgHandler() :
						new HxMsgHandler.OnSendMessage() {
							@Override
							public void onS(Object msgObj) {
								inputFrameView.clearInputText();
							}

							@Override
							public void onE(Object msgObj) {
							}

							@Override
							public void onBoxMsg(EMMessage message) {
								mainActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										inputerBar.setModeKeyboard(null);
									}
								});
							}
						},
				false);
	}

	private void sendYrqlTextTaskMsg(String text, String taskId) {
		HxMsgHandler.sendTextMessage(
				currentUser,
				text,
				getTaskMsgHandler());
	}

	/**
	 * Captures the task id and text when the handler is created, so a later refresh of yrqlInfo
	 * does not change what is attached. yrqlInfo must be non-null at that moment. onBoxMsg stamps
	 * the outgoing message with both attributes and hides the action frame; success leads to
	 * onFinishTask.
	 */
	private HxMsgHandler.OnSendMessage getTaskMsgHandler() {
		final String taskId = yrqlInfo.getCurrentTaskId();
		final String taskText = yrqlInfo.getTaskText();

		return new HxMsgHandler.OnSendMessage() {
			@Override
			public void onS(Object msgObj) {
				onFinishTask();
			}

			@Override
			public void onE(Object msgObj) {
			}

			@Override
			public void onBoxMsg(EMMessage message) {
				message.setAttribute("yrql_task", taskId);
				message.setAttribute("yrql_task_text", taskText);

				mainActivity.runOnUiThread(new Runnable() {
					@Override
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

	public int getUnlockStep() {
		return unLockStep;
	}

	// 用户当前解锁到的阶段
	private int unLockStep = 0;
	/**
	 * Keyed by partner user id and holding the last task step seen for that partner. An entry set
	 * to null means the final hint was already shown.
	 */
	private HashMap<String, Integer> unlockHintHistory = new HashMap<String, Integer>();

	/**
	 * Compares the server's current step with the last step stored for this partner. The first
	 * sighting only records it, and a change triggers a hint for step newStep-1. With no task info
	 * and a recorded step, the code assumes one step beyond it. For example, stored 2 and current
	 * 3 give a hint for case 2; stored 5 with a null response gives 6, and case 5 is shown.
	 */
	private void doUnlockHintIfNeed() {

		int newStep = 0;
		boolean hintNeed = false;
		Integer history = unlockHintHistory.get(currentUser.getUserId());

		if (yrqlInfo == null) {
			if (history != null) {
				hintNeed = true;
				newStep = history + 1;
				unlockHintHistory.put(currentUser.getUserId(), null);
			}
		} else {
			int currStep = yrqlInfo.getCurrentTaskStep();

			if (history == null) {
				newStep = currStep;
				unlockHintHistory.put(currentUser.getUserId(), newStep);
			} else {
				// history is an Integer and currStep an int, so this compares the numbers after
				// unboxing, not the object references.
				if (history == currStep) {// 和之前一样，不用提示
					newStep = currStep;
				} else {
					hintNeed = true;
					newStep = currStep;
					unlockHintHistory.put(currentUser.getUserId(), newStep);
				}
			}
		}

		unLockStep = newStep;

		if (hintNeed) {
			String tips = null;
			String toastStr = null;

			// Each hint shows what was revealed about the partner. toastStr is set when the
			// signed-in user's own matching profile fields are empty, and it is shown after the
			// tips close. Steps that have no case show nothing.
			switch (newStep-1) {
			case 1:
				tips = "完成第一阶段任务！\n成功解锁对方年龄("
						+ (currentUser.getAge() == 0 ? "未填写" : (currentUser
								.getAge() + "岁"))
						+ ")、星座("
						+ (TextUtils.isEmpty(currentUser.getConstellation()) ? "未填写"
								: currentUser.getConstellation()) + ")!";
				if (TextUtils.isEmpty(UserApi.myInfo.getConstellation())
						|| UserApi.myInfo.getAge() == 0
						|| TextUtils.isEmpty(UserApi.myInfo.getProfession())) {
					toastStr = "您的星座、年龄、职业信息未完善，点击头像可完善信息";
				}
				break;
			case 2:
				tips = "完成第二阶段任务！\n成功解锁对方的职业,"
						+ (TextUtils.isEmpty(currentUser.getProfession()) ? "未填写"
								: currentUser.getProfession()) + "!";
				if (TextUtils.isEmpty(UserApi.myInfo.getProfession())) {
					toastStr = "您的职业信息未填写，点击个人头像可完善信息";
				}
				break;
			case 3:
				tips = "完成第三阶段任务！\n成功解锁对方喜欢的美食("
						+ (TextUtils.isEmpty(currentUser.getFoodLike()) ? "未填写"
								: currentUser.getFoodLike())
						+ "),运动("
						+ (TextUtils.isEmpty(currentUser.getSportLike()) ? "未填写"
								: currentUser.getSportLike()) + ")!";
				if (TextUtils.isEmpty(UserApi.myInfo.getSportLike())
						|| TextUtils.isEmpty(UserApi.myInfo.getFoodLike())) {
					toastStr = "您喜欢的美食、运动信息未填写，点击个人头像可完善信息";
				}
				break;
			case 4:
				tips = "完成第四阶段任务！\n成功解锁对方足迹,"
						+ (TextUtils.isEmpty(currentUser.getFootprint()) ? "未填写"
								: currentUser.getFootprint()) + "!";
				if (TextUtils.isEmpty(UserApi.myInfo.getFootprint())) {
					toastStr = "您的足迹信息未填写，点击个人头像可完善信息";
				}
				break;
			case 5:
				tips = "完成第五阶段任务！\n成功解锁对方获得的情侣评价,"
						+ (TextUtils.isEmpty(currentUser.getYrqlTags()) ? "暂无评价"
								: currentUser.getYrqlTags()) + "!";
				break;
			}

			if (tips != null) {
				showUnlockTips(tips, toastStr);
			}
		}
	}

	/**
	 * Hides the task bar on the UI thread straight away, leaving image mode if needed, and then
	 * reports the finish to the server. On success it refreshes the task state and sends the
	 * partner a "yrql_task_finish" command message carrying this user's id. Exceptions in that
	 * success path are dropped.
	 */
	private void onFinishTask() {

		mainActivity.runOnUiThread(new Runnable() {
			@Override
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
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshYrqlInfoTask();
							mainActivity.Unmask();
						}
					});
					HxMsgHandler.sendCmdMessage(
							currentUser.getHuanXinId(),
							"yrql_task_finish",
							null,
							"userId", DreamApi.dreamUsrId);
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Three states: -1 means not yet read from storage, 0 means the guide was never shown, and 1
	 * means it was shown.
	 */
	private int guideShown = -1;

	public void clearGuideHistory() {
		guideShown = -1;
		setAttr(AttrKeys.GUIDE_MSG_SHOWN, null);
	}

	/**
	 * Shows the guide at most once while the stored attribute stays set, and marks it shown before
	 * displaying. The image is positioned 20 ms later, after layout, just below the task bar. For
	 * example, if GValue.getSW(0.5) is 540 and the image is 600 wide, x = 540 - 300 = 240.
	 */
	public void startGuide() {

		if (guideShown == -1) {
			guideShown = TextUtils.isEmpty(getAttr(AttrKeys.GUIDE_MSG_SHOWN)) ? 0 : 1;
		}

		if (guideShown != 0) {
			return;
		}

		setAttr(AttrKeys.GUIDE_MSG_SHOWN, "Y");
		guideShown = 1;

		mainActivity.guide.setButtonY(GValue.getSW());
		final ImageView view = mainActivity.guide
				.getImageView(R.drawable.newer_guide_android_4);
		mainActivity.guide.show(null);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				float y = msgYrqlTaskBar.getHeight();
				float x = (float) (GValue.getSW(0.5) - view.getWidth() * 0.5);
				view.setX(x);
				view.setY(y);
			}
		}, 20);
	}

	/**
	 * Looked up lazily on the first showUnlockTips call and reused after that.
	 */
	View unLockTips;
	ImageView unLockImageView;
	View unLockTipsFrm;
	TextView unLockTipsText;
	String unLockTipsToastStr;

	/**
	 * Stores toastStr so hideUnLockTips can show it after closing. A null tips value shows the
	 * all-tasks-finished text and image instead. The panel slides in from the right, from the
	 * screen width to 0, over 500 ms.
	 */
	public void showUnlockTips(String tips, String toastStr) {
		unLockTipsToastStr = toastStr;

		if (unLockTips == null) {
			unLockTips = mainActivity.findViewById(R.id.unLockTips);
			unLockTipsFrm = mainActivity.findViewById(R.id.unLockTipsFrm);
			unLockTipsText = (TextView) mainActivity
					.findViewById(R.id.unLockTipsText);
			unLockImageView = (ImageView) findViewById(R.id.unLockImageView);
			// Any touch on the frame starts the hide animation; returning false lets the touch
			// continue.
			unLockTipsFrm.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideUnLockTips();
					return false;
				}
			});
		}

		if (tips != null) {
			unLockTipsText.setText(tips);
			unLockImageView.setImageResource(R.drawable.unlock_speed_up);
		} else {
			unLockTipsText
					.setText("恭喜完成了所有的情侣任务~你们必定是注定的一对~要珍惜彼此啊啊啊！！！");
			unLockImageView.setImageResource(R.drawable.lover_task_finish);
		}

		unLockTipsFrm.setVisibility(View.VISIBLE);

		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, GValue.getSW(), Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		translateAnimation.setDuration(500);

		unLockTips.startAnimation(translateAnimation);
	}

	/**
	 * Needs showUnlockTips to have run first, because that is where unLockTips is looked up. The
	 * panel slides left by its own width, then the frame is hidden and any pending toast is shown
	 * once.
	 */
	public void hideUnLockTips() {
		TranslateAnimation translateAnimation2 = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
				-unLockTips.getWidth(), Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0);
		translateAnimation2.setDuration(500);
		translateAnimation2.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				unLockTipsFrm.setVisibility(View.GONE);
				if (unLockTipsToastStr != null) {
					mainActivity.Toast(unLockTipsToastStr);
					unLockTipsToastStr = null;
				}
			}
		});
		unLockTips.startAnimation(translateAnimation2);
	}

	/**
	 * The image-task button works in two steps: the first press enters image mode, and a second
	 * press while the tag is visible sends the camera photo. A choice button sends the task text,
	 * a colon and a newline, then the choice label, as a task answer.
	 */
	private OnClickListener onBtnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			btnVoice();
			switch (v.getId()) {
			case R.id.msgBackView:
				MainActivity.showHomePage();
				break;
			case R.id.msgYrqlTaskTag:
				stopYrqlImageTask();
				break;
			case R.id.msgUsrInfoView:
				showUsrInfo();
				break;
			case R.id.msgYrqlTaskPlayImageBtn:
				if (!isOnImageTask()) {
					startYrqlImageTask();
				} else {
					sendCameraMessag();
				}
				break;
			case R.id.msgYrqlTaskPlayPictureBtn:
				showChoosePicture(true);
				break;
			case R.id.msgYrqlTaskChoice1:
			case R.id.msgYrqlTaskChoice2:
			case R.id.msgYrqlTaskChoice3:
			case R.id.msgYrqlTaskChoice4:
				Button btn = (Button) v;
				sendYrqlTextTaskMsg(
						yrqlInfo.getTaskText() + ":\n" + btn.getText(),
						yrqlInfo.getCurrentTaskId());
				break;
			}
		}
	};

	/**
	 * ACTION_DOWN falls through to the move handling so the hint text is set at once. A finger
	 * above the view's top edge (negative y) switches to the release-to-cancel hint. Releasing
	 * there discards the recording; releasing elsewhere stops it and sends it.
	 */
	class PressToSpeakListen implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mainActivity.onPressToSpeakStart(currentUser.getUserId())) {
					v.setPressed(true);
				} else {
					// The touch is consumed without a pressed state when the activity refuses to
					// start recording.
					return true;
				}
				// 按下后同样刷新录音提示
			case MotionEvent.ACTION_MOVE:
				if (event.getY() < 0) {
					mainActivity.recordingHint
							.setText(mainActivity
									.getString(R.string.release_to_cancel));
					mainActivity.recordingHint
							.setBackgroundResource(R.drawable.recording_text_hint_bg);
				} else {
					mainActivity.recordingHint
							.setText(mainActivity
									.getString(R.string.move_up_to_cancel));
					mainActivity.recordingHint.setBackgroundColor(Color.TRANSPARENT);
				}
				return true;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				mainActivity.recordingContainer.setVisibility(View.INVISIBLE);
				// The wake lock is released only if it is still held.
				if (mainActivity.wakeLock.isHeld()) {
					mainActivity.wakeLock.release();
				}
				if (event.getY() < 0) {
					mainActivity.voiceRecorder.discardRecording();

				} else {
					// stop recording and send the voice file

					final String st1 = mainActivity.getResources().getString(
							R.string.Recording_without_permission);
					final String st2 = mainActivity.getResources().getString(
							R.string.The_recording_time_is_too_short);
					final String st3 = mainActivity.getResources().getString(
							R.string.send_failure_please);
					try {
						int length = mainActivity.voiceRecorder
								.stopRecoding();
						// Only a positive length is sent. -1011 shows the permission message, and
						// any other value shows the too-short message.
						if (length > 0) {
							HxMsgHandler.sendVoiceMessage(
									currentUser,
									mainActivity.voiceRecorder.getVoiceFilePath(),
									mainActivity.voiceRecorder
											.getVoiceFileName(currentUser.getUserId()),
									Integer.toString(length), false,
									v == msgYrqlTaskPlayVoiceBtn ? getTaskMsgHandler() : null);
						} else if (length == -1011) {// 无录音权限
							mainActivity.Toast(st1);
						} else {
							mainActivity.Toast(st2);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mainActivity.Toast(st3);
					}

				}
				return true;
			// Any other action, such as a cancel, hides the recording overlay and discards an
			// active recording.
			default:
				mainActivity.recordingContainer.setVisibility(View.INVISIBLE);
				if (mainActivity.voiceRecorder != null) {
					mainActivity.voiceRecorder.discardRecording();
				}
				return false;
			}
		}
	}

}
