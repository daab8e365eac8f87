/*
 * On create it registers as the static mainActivity and Core.mainActivity, starts the image loader
 * and the chat library, listens for chat and command broadcasts, and reads the sound and vibration
 * settings. It then builds the views and the three page controllers and shows the home one. The
 * last step is the login chain: login, then loginChat, then afterLogin, which falls back to
 * askLogin when no credentials are kept or the server login fails. Pages are swapped only through
 * showPage, and the static currentContrler is checked by the receivers. Server callbacks hand
 * their UI work to runOnUiThread.
 */
package com.pellaro.aoao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.VoiceRecorder;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pellaro.aoao.ActivityResultCode;
import com.pellaro.aoao.AttrKeys;
import com.pellaro.aoao.Core;
import com.pellaro.aoao.R;
import com.pellaro.aoao.contrler.BaseContrler;
import com.pellaro.aoao.contrler.HomeContrler;
import com.pellaro.aoao.contrler.HxMsgHandler;
import com.pellaro.aoao.contrler.MsgContrler;
import com.pellaro.aoao.contrler.SlideMenuUI;
import com.pellaro.aoao.contrler.YrqlContrler;
import com.pellaro.aoao.element.CameraView;
import com.pellaro.aoao.element.Guide;
import com.pellaro.aoao.element.PressSpeaker;
import com.pellaro.aoao.element.SlideMenu;
import com.pellaro.aoao.json.JsonLoginRsl;
import com.pellaro.aoao.json.JsonUser;
import com.pellaro.aoao.myapi.DmCallback;
import com.pellaro.aoao.myapi.UserApi;
import com.pellaro.aoao.myapi.YrqlApi;
import com.pellaro.aoao.utils.ImageUtil;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The home screen: the friend grid with the best lover, the side menu and the camera, with the
 * chat and card pages of the earlier versions in the same screen. It logs in on start with the
 * phone and password kept on the phone, asking for them when none are kept.
 */
public class MainActivity extends BaseActivity {
	private static final String TAG = "DM_MainActivity";

	/** The sounds, as ids of the loaded sound pool; 0 until loaded. */
	public static class MyVoice {
		public int btnVoice;
		public int sendMsgVoice;
		public int sendCompletedVoice;
	}

	public static MainActivity mainActivity;
	public static MyVoice myVoice = new MyVoice();
	/**
	 * These are only the defaults; onCreate replaces all three from the kept settings.
	 */
	public static boolean isVoiceSetupOn = true;
	public static boolean isVoiceBtnSetupOn = true;
	public static boolean isVibrateSetupOn = false;
	public static CameraView camera;
	public static HomeContrler homeContrler;
	public static MsgContrler msgContrler;
	public static YrqlContrler yrqlContrler;
	/**
	 * The page in view. Only onCreate and showPage set it, and the receivers compare it with
	 * msgContrler.
	 */
	public static BaseContrler currentContrler;
	/**
	 * Null until the first onCreate; voice() checks this before playing.
	 */
	private static SoundPool soundPool;

	public SlideMenu slideMenu;
	public View mainBestYrqlFrm;
	public ImageView mainPicViewer;
	public Guide guide;
	public TextView recordingHint;
	public View recordingContainer;
	public PowerManager.WakeLock wakeLock;
	public VoiceRecorder voiceRecorder;
	private PressSpeaker pressSpeaker;
	private SlideMenuUI slideMenuUI;
	/**
	 * True means onResume has no camera to restart; onPause sets it from the camera's state.
	 */
	private boolean isCameraReleased = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		// Core and UAgent reach the activity through Core.mainActivity, so it is set before
		// anything else can use them.
		Core.mainActivity = this;
		ImageUtil.init(this);
		EMChat.getInstance().init(this);
		// Both receivers are unregistered in onDestroy.
		registerReceiver(newMsgReceiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
		registerReceiver(cmdMsgReceiver, new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction()));
		setContentView(R.layout.activity_main);

		// A missing setting is not "N", so both sounds start on; vibration needs an explicit "Y".
		isVoiceSetupOn = !"N".equals(getAttr(AttrKeys.SYS_SET_UP_VOICE));
		isVoiceBtnSetupOn = !"N".equals(getAttr(AttrKeys.SYS_SET_UP_VOICE_BTN));
		isVibrateSetupOn = "Y".equals(getAttr(AttrKeys.SYS_SET_UP_VIBRATE));
		// Up to 3 sounds at once on the music stream. load returns an id at once, and the sound
		// loads in the background.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		myVoice.btnVoice = soundPool.load(this, R.raw.btn_voice, 1);
		myVoice.sendMsgVoice = soundPool.load(this, R.raw.send_msg, 1);
		myVoice.sendCompletedVoice = soundPool.load(this, R.raw.send_completed, 1);

		slideMenu = (SlideMenu) findViewById(R.id.mainSlideMenu);
		mainBestYrqlFrm = findViewById(R.id.mainBestYrqlFrm);
		mainPicViewer = (ImageView) findViewById(R.id.mainPicViewer);
		camera = new CameraView(this, (RelativeLayout) findViewById(R.id.mainCameraView));
		guide = new Guide(this);
		pressSpeaker = new PressSpeaker(this);
		recordingHint = pressSpeaker.recordingHint;
		recordingContainer = pressSpeaker.recordingContainer;
		wakeLock = pressSpeaker.wakeLock;
		voiceRecorder = pressSpeaker.voiceRecorder;

		homeContrler = new HomeContrler(this);
		msgContrler = new MsgContrler(this);
		yrqlContrler = new YrqlContrler(this);
		slideMenuUI = new SlideMenuUI();
		slideMenu.menuUI = slideMenuUI;
		// currentContrler must be set before any showPage call, because showPage hides the current
		// page first.
		currentContrler = homeContrler;
		homeContrler.show();

		// Login comes last, because afterLogin uses slideMenuUI and the friend grid built above.
		login();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Makes Core.getActivityOn return this activity and the CHAT and YRQL checks report false.
		Core.setActivityOn(this, "MAIN");
		yrqlContrler.onResume();
		// Only a camera that onPause released is restarted.
		if (!isCameraReleased) {
			// The flag is reset so that a later resume without a pause in between does not restart
			// the camera twice.
			camera.restart();
			isCameraReleased = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Remembers whether the camera was open, so only a camera released here is restarted in
		// onResume.
		isCameraReleased = camera.isReleased();
		if (!isCameraReleased) {
			camera.release();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		homeContrler.onDestroy();
		camera.release();
		unregisterReceiver(newMsgReceiver);
		unregisterReceiver(cmdMsgReceiver);
	}

	/** A new chat message: the home page's chat shows it if it is with the sender, then the front activity hears of it. */
	private BroadcastReceiver newMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra("from");
			// The chat page refreshes only while it is in view and talking with the sender.
			if (currentContrler == msgContrler && from.equals(MsgContrler.userHuanXinId))
				msgContrler.onNewMsg();
			// The message is looked up by the id in the broadcast's "msgid" extra.
			HxMsgHandler.HandleFrontMsg(from, EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid")));
			if (isVibrateSetupOn) // the settings' 震动
				((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300);
		}
	};

	/** A command message; a finished couple task also refreshes the home page's chat with its sender. */
	private BroadcastReceiver cmdMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			HxMsgHandler.handleCmdMsg(context, intent);
			// The command message comes as a parcel in the "message" extra; only a
			// "yrql_task_finish" from the open chat's user refreshes the task info.
			EMMessage message = intent.getParcelableExtra("message");
			if (currentContrler == msgContrler && message.getFrom().equals(MsgContrler.userHuanXinId)
					&& "yrql_task_finish".equals(((CmdMessageBody) message.getBody()).action))
				msgContrler.refreshYrqlInfoTask();
		}
	};

	/** The home page's chat shows its conversation again after a message was sent; any thread. */
	public static void onMessageCountChange() {
		// The check runs on the calling thread; only the refresh itself goes to the UI thread.
		if (mainActivity != null && currentContrler == msgContrler) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					msgContrler.onMessageCountChange();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// MenuActivity sets a copy or save code, and cancel leaves RESULT_CANCELED. The adapter is
		// null until the chat page has made one.
		if (requestCode == ActivityResultCode.MSG_CONTEXT_MENU_OPEN && resultCode != RESULT_CANCELED
				&& msgContrler.msgViewAdapter != null) {
			msgContrler.msgViewAdapter.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// On a page other than home, that page's onBackKey decides whether to go home. At home an
		// open side menu closes first, and only then does the default back finish the activity.
		if (currentContrler != homeContrler) {
			if (currentContrler.onBackKey())
				showHomePage();
		} else if (!slideMenu.isMainScreenShowing()) {
			slideMenu.closeMenu();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The button sound follows its own switch, the other sounds the message sound switch.
	 */
	public static void voice(int soundId) {
		// For example, with isVoiceBtnSetupOn false, voice(myVoice.btnVoice) stays silent even
		// when isVoiceSetupOn is true. An id of 0 means the sound was never loaded.
		boolean isOn = soundId == myVoice.btnVoice ? isVoiceBtnSetupOn : isVoiceSetupOn;
		if (isOn && soundPool != null && soundId != 0) {
			soundPool.play(soundId, 1, 1, 0, 0, 1);
		}
	}

	/************************ 登录 ************************/

	public boolean hasLogin() {
		return Core.hasLogin();
	}

	private void login() {
		String phone = getAttr(AttrKeys.USER_PHONE_KEY);
		String password = getAttr(AttrKeys.USER_PASSWORD_KEY);
		// Either value missing sends the user to the prompts instead of the server.
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
			askLogin();
			return;
		}
		// The mask stays up until afterLogin or the error path takes it off.
		mask("正在登录...");
		UserApi.login(phone, password, new DmCallback() {
			@Override
			public void onSucc(Object result) {
				// the newest build's version, for the update button of the settings
				setAttr("sysServerVersionName2", ((JsonLoginRsl) result).getJson().optString("versionName"));
				// The rest of the chain touches views, so it moves to the UI thread whatever
				// thread the callback comes on.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loginChat();
					}
				});
			}

			@Override
			public void onError(final Object error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						unmask();
						// Closing the alert leads back to the phone and password prompts.
						alert("提示", "登录失败：" + error, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								askLogin();
							}
						});
					}
				});
			}
		});
	}

	/** Asks for the phone, then the password; an unknown phone is registered with them. */
	private void askLogin() {
		// The phone prompt starts with the kept phone. Cancelling either prompt finishes the
		// activity, and an empty answer starts over from the phone.
		prompt("请输入手机号", getAttr(AttrKeys.USER_PHONE_KEY), new DmCallback() {
			@Override
			public void onSucc(Object phone) {
				// The phone is trimmed; the password is kept exactly as typed.
				final String phoneStr = phone.toString().trim();
				if (TextUtils.isEmpty(phoneStr)) {
					askLogin();
					return;
				}
				prompt("请输入密码", null, new DmCallback() {
					@Override
					public void onSucc(Object password) {
						if (TextUtils.isEmpty(password.toString())) {
							askLogin();
							return;
						}
						// Saved before login(), which reads them back from the settings.
						setAttr(AttrKeys.USER_PHONE_KEY, phoneStr);
						setAttr(AttrKeys.USER_PASSWORD_KEY, password.toString());
						login();
					}

					@Override
					public void onError(Object password) {
						finish();
					}
				});
			}

			@Override
			public void onError(Object phone) {
				finish();
			}
		});
	}

	private void loginChat() {
		// Uses the chat id and password that UserApi kept from the server login. A chat failure
		// only shows a toast, and afterLogin still runs, so the app opens without chat.
		EMChatManager.getInstance().login(UserApi.huanXinId, UserApi.password, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						afterLogin();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						toast("聊天服务器登录失败：" + message);
						afterLogin();
					}
				});
			}
		});
	}

	private void afterLogin() {
		unmask();
		// The avatar loads in the background into JsonLoginRsl.myTxBitmap; Logout clears it.
		ImageUtil.loadBitmapImage(UserApi.getMyInfo().getTxImage(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				JsonLoginRsl.myTxBitmap = loadedImage;
			}
		});
		slideMenuUI.initMenu(slideMenu, true);
		refresFriendList(null);
		YrqlApi.afterLogin(this, true);
	}

	/** Logs out of the server and the chat, forgets the kept phone and password, asks again. */
	public void Logout() {
		// Order: server logout, avatar, chat logout, forget the kept credentials, empty and save
		// the friend grid, then mark the side menu as not set up.
		UserApi.logout();
		JsonLoginRsl.myTxBitmap = null;
		EMChatManager.getInstance().logout();
		setAttr(AttrKeys.USER_PHONE_KEY, null);
		setAttr(AttrKeys.USER_PASSWORD_KEY, null);
		HomeContrler.usrBtnAdapter.setUserJsonList(new JSONArray());
		HomeContrler.usrBtnAdapter.SaveUserListInfo();
		slideMenu.hasInit = false;
		// CLEAR_TOP with SINGLE_TOP brings this running instance to the front and closes any
		// activities above it.
		startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP));
		showHomePage();
		askLogin();
	}

	/** Reads my friends from the server into the grid; cb, if any, then gets the list. */
	public void refresFriendList(final DmCallback cb) {
		// The grid is set on the UI thread, but cb is called right away on the callback's own
		// thread. When that thread is not the UI thread, cb can run before the grid changes.
		UserApi.getFriendList(new DmCallback() {
			@Override
			public void onSucc(final Object result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HomeContrler.usrBtnAdapter.setUserJsonList((JSONArray) result);
						HomeContrler.usrBtnAdapter.SaveUserListInfo();
					}
				});
				if (cb != null)
					cb.onSucc(result);
			}

			@Override
			public void onError(Object error) {
				if (cb != null)
					cb.onError(error);
			}
		});
	}

	/************************ 页面 ************************/

	private static void showPage(BaseContrler page) {
		// Asking for the page already shown does nothing; otherwise the old page is hidden before
		// the new one is shown.
		if (currentContrler != page) {
			currentContrler.hide();
			currentContrler = page;
			page.show();
		}
	}

	public static void showHomePage() {
		showPage(homeContrler);
	}

	public static void showMsgPage(JsonUser user) {
		// The user is set before the switch, so the chat page shows with that conversation.
		msgContrler.setUser(user);
		showPage(msgContrler);
	}

	/** Loads the first cards, then shows the card page. */
	public static void showYrqlPage() {
		// The mask comes off either way: after the controller has the cards, or on error together
		// with a toast.
		mainActivity.mask("正在加载...");
		YrqlApi.getYrqlList(new DmCallback() {
			@Override
			public void onSucc(final Object list) {
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						yrqlContrler.init((JSONArray) list, new DmCallback() {
							@Override
							public void onSucc(Object result) {
								mainActivity.unmask();
								showPage(yrqlContrler);
							}
						});
					}
				});
			}

			@Override
			public void onError(Object error) {
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mainActivity.unmask();
						mainActivity.toast("加载卡片失败");
					}
				});
			}
		}, 0, null, null);
	}

	public static void showYrqlPageMyCardOnly() {
		// Switch first, then the card page narrows to my own card.
		showPage(yrqlContrler);
		yrqlContrler.showMyMsgPage();
	}

	public void openIntroduce() {
		startActivityForResult(new Intent(this, IntroduceActivity.class), ActivityResultCode.INTRODUCE_RESULT_REQUEST_CODE);
	}

	public void opendFaqAct() {
		startActivity(new Intent(this, FAQActivity.class));
	}

	public void openMyInfoAct(String userId) {
		startActivity(new Intent(this, MyInfoActivity.class).putExtra("src", "main").putExtra("userId", userId));
	}

	public void showTips(String tips) {
		toast(tips, Toast.LENGTH_SHORT);
	}

	public void setBestLover(JsonUser user) {
		homeContrler.setBestLover(user);
	}

	public void handleFriendChange(EMMessage message, String cmd) {
		homeContrler.handleFriendChange(message, cmd);
	}

	/************************ 首页聊天 ************************/

	public boolean onPressToSpeakStart(String userId) {
		return pressSpeaker.onPressToSpeakStart(userId);
	}

	/** Takes a picture with the camera and sends it, with the chat page's text, to user. */
	public void sendCameraMessag(final JsonUser user, final HxMsgHandler.OnSendMessage onSendMsg, final boolean release) {
		// A closed camera fails at once: a toast, and onE(null) so the caller can end its sending
		// state.
		if (camera.isReleased()) {
			toast("摄像头未打开");
			if (onSendMsg != null)
				onSendMsg.onE(null);
			return;
		}
		camera.tackPicture(new CameraView.myCallback() {
			@Override
			public void onFinish(Bitmap bitmap) {
				try {
					// Each photo goes to a new temp file with the prefix "aoao" and no suffix in
					// the AoAo folder of external storage, saved as JPEG at quality 100.
					File dir = new File(Environment.getExternalStorageDirectory(), "AoAo");
					dir.mkdirs();
					File file = File.createTempFile("aoao", "", dir);
					FileOutputStream out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
					// The chat page's input text is sent with the picture. With release true, the
					// picture is released once sending has started.
					HxMsgHandler.sendImageMessage(user, file, msgContrler.getInputer().getInputText(), onSendMsg);
					if (release)
						camera.releasePic();
				} catch (Exception e) {
					// Any failure while storing or sending ends with the same toast and onE(null).
					toast("存储出错");
					if (onSendMsg != null)
						onSendMsg.onE(null);
				}
			}

			@Override
			public void onCameraBusy() {
				// A busy camera also reports onE(null), so the caller is never left waiting.
				toast("摄像头正忙碌中");
				if (onSendMsg != null)
					onSendMsg.onE(null);
			}
		});
	}
}
