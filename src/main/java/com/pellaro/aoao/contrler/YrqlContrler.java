/*
 * Runs a card-browsing screen inside MainActivity: message cards from the server are queued in a
 * list and shown one at a time in a two-page flipper, and like, pass, report and match requests go
 * through YrqlApi. The same screen lets the user create or edit their own card, a photo plus one
 * line of text; a new photo is uploaded first and its URL is then published. Whether the user has
 * a card is read from the static JsonLoginRsl.yrqlMsgUrl, while yrqlData stores the own-card copy
 * and the ids of reported messages. init must fill the list before show can display cards.
 * afterLogin schedules timers whose dialogs let the user keep or drop each matched user.
 */
package com.pellaro.aoao.contrler;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.pellaro.aoao.AttrKeys;
import com.pellaro.aoao.GValue;
import com.pellaro.aoao.R;
import com.pellaro.aoao.UAgent;
import com.pellaro.aoao.activity.BaseActivity;
import com.pellaro.aoao.activity.MainActivity;
import com.pellaro.aoao.activity.MyInfoActivity;
import com.pellaro.aoao.adapter.UsrBtnAdapter;
import com.pellaro.aoao.element.ColoredRatingBar;
import com.pellaro.aoao.element.InputFrameView;
import com.pellaro.aoao.element.UserBtn;
import com.pellaro.aoao.element.YrqlScorer;
import com.pellaro.aoao.json.InterfaceUser;
import com.pellaro.aoao.json.JsonLoginRsl;
import com.pellaro.aoao.json.JsonUser;
import com.pellaro.aoao.json.JsonYrqlData;
import com.pellaro.aoao.json.JsonYrqlMsg;
import com.pellaro.aoao.myapi.DmCallback;
import com.pellaro.aoao.myapi.DreamApi;
import com.pellaro.aoao.myapi.UserApi;
import com.pellaro.aoao.myapi.YrqlApi;
import com.pellaro.aoao.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YrqlContrler extends BaseContrler {

	private static final String TAG = "DM_YrqlContrler";

	/**
	 * Values for currentPage; the back button and the flip listener branch on them.
	 */
	private static final int cntMainPage = 0;
	private static final int cntMyMsgPage = 1;
	private static final int cntMyMsgEditPage = 2;
	private static final int cntUserInfoPage = 3;

	/**
	 * How many cards ahead have their images fetched: show preloads this many cards, and showItem
	 * fetches the card this many places past the one shown.
	 */
	private static int readyImageCount = 5;
	/**
	 * Set from the first entry of the first batch in addMsg; show compares it with
	 * UserBtn.hasYrqlLikeMe to tell the user that whoever liked them has already been matched.
	 */
	private static boolean hasYrqlLikeMe = false;

	/**
	 * Paging step for loadMoreData: msgNumFrm grows by 50 before each request, so the first extra
	 * batch is asked for from offset 50 and the second from 100.
	 */
	private static final int msgCountReadOneTime = 50;
	private static FrameLayout cntMainFrm, cntMyMsgFrm, cntMyMsgEditFrm;
	/**
	 * Static, so every instance shares it; it is rebuilt from the stored attribute in the
	 * constructor and again in afterLogin.
	 */
	private static JsonYrqlData yrqlData;
	/**
	 * Cards in display order; currentIndex points into this list and showItem(int, ImageView)
	 * reads it.
	 */
	private List<JSONObject> YrqlList;
	public JsonYrqlMsg currentMsg;
	private ImageView loveImage;
	private int currentIndex = 0;
	private int currentPage = cntMainPage;
	private int msgNumFrm = 0;
	private boolean hasMoreMsg = true;

	private boolean isFirstOpen = false;
	private boolean isPickPhotoViewOn = false;

	private String[] tips = {
			"心情卡片上写文字，将有更多人喜欢你",
			"24小时后将清除双方所有联系哦",
			"两人聊天越多，头像越清晰",
			"设置真实的头像，让对方更好奇",
			"设置你的城市，更容易找到有缘人",
			"两人相互喜欢则成为一日情侣" };
	/**
	 * Its tasks run on the timer thread, so each one posts onYrqlTimeout to the UI thread.
	 */
	private Timer taskTimer = new Timer();

	public YrqlContrler(MainActivity mainAct) {
		super(mainAct);

		// Looks up views and attaches two listeners: onBtnClick for the action buttons, and
		// clickListener for taps on the images, the avatar and the detail area.
		mainFrm = findViewById(R.id.mainYrqlFrm);
		cameraFrm = findViewById(R.id.yrqlCameraFrm);
		cntMainFrm = (FrameLayout) findViewById(R.id.yrqlCntMainFrm);
		cntMyMsgFrm = (FrameLayout) findViewById(R.id.yrqlCntMyMsgFrm);
		cntMyMsgEditFrm = (FrameLayout) findViewById(R.id.yrqlCntMyMsgEditFrm);

		yrqlBtnMyMsg = findViewById(R.id.yrqlBtnMyMsg);
		userNameTextView = (TextView) findViewById(R.id.yrqlUsrNameTextView);
		yrqlTagsTextView = (TextView) findViewById(R.id.yrqlTagsTextView);
		yrqlLoverEmptyImg=findViewById(R.id.yrqlLoverEmptyImg);
		yrqlRatingBar = (ColoredRatingBar) findViewById(R.id.yrqlRatingBar);

		yrqlBtnLove = (Button) findViewById(R.id.yrqlBtnLove);
		yrqlTagLove=findViewById(R.id.yrqlTagLove);
		
		findViewById(R.id.yrqlBtnDelete).setOnClickListener(onBtnClick);
		findViewById(R.id.yrqlBtnPass).setOnClickListener(onBtnClick);
		yrqlBtnLove.setOnClickListener(onBtnClick);

		findViewById(R.id.yrqlBtnInfor).setOnClickListener(clickListener);
		findViewById(R.id.yrqlDetailLayout).setOnClickListener(clickListener);

		findViewById(R.id.yrqlBtnSend).setOnClickListener(onBtnClick);
		findViewById(R.id.yrqlBtnCancel).setOnClickListener(onBtnClick);
		findViewById(R.id.yrqlBtnPicture).setOnClickListener(onBtnClick);
		findViewById(R.id.yrqlBtnSure).setOnClickListener(onBtnClick);

		findViewById(R.id.yrqlBtnChangeMyMsg).setOnClickListener(onBtnClick);

		Button btn = (Button) findViewById(R.id.yrqlBtnBack);
		GValue.setBannerBtnLps(btn, true);
		btn.setOnClickListener(onBtnClick);

		btn = (Button) findViewById(R.id.yrqlBtnMyMsg);
		GValue.setBannerBtnLps(btn, false);
		btn.setOnClickListener(onBtnClick);

		inputFrameView = (InputFrameView) findViewById(R.id.yrqlInputFrame);
		inputFrameView.setCameraView(MainActivity.camera, false);
		// Typing and swipe-flipping stay locked until the own-card edit page unlocks the text.
		inputFrameView.lockEditText();
		inputFrameView.lockTouchFlip();

		inputFrameView.setHint(null);
		inputFrameView.lockEditTextColor(Color.WHITE);

		inputFrameView.setFlipperListener(new InputFrameView.FlipperListener() {

			@Override
			public boolean onShowPrevious() {
				return false;
			}

			@Override
			public boolean onShowNext() {
				// Only the main page flips by swipe; returning false keeps the current page in
				// place.
				if (currentPage != cntMainPage) {
					return false;
				} else if ((isMyYrqlCardEmtpy() && currentIndex == 2)) {
					return showItem(-1, getImageView(true));
				}
				// Draws the next card into the hidden image, so the flip reveals it.
				return showItem(currentIndex + 1, getImageView(true));
			}
		});

		// The flipper's two pages; imageA and imageB fill them, and getImageView picks one by
		// which page is current.
		frameA = (FrameLayout) inputFrameView
				.findViewById(R.id.inputFrmFlipperA);
		frameB = (FrameLayout) inputFrameView
				.findViewById(R.id.inputFrmFlipperB);

		frameA.setBackgroundColor(Color.TRANSPARENT);
		frameB.setBackgroundColor(Color.TRANSPARENT);

		imageA = new ImageView(mainActivity);
		imageB = new ImageView(mainActivity);
		FrameLayout.LayoutParams FL = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		frameA.addView(imageA, FL);
		frameB.addView(imageB, FL);
		imageA.setBackgroundColor(Color.parseColor("#FFFFFF"));
		imageB.setBackgroundColor(Color.parseColor("#FFFFFF"));
		imageA.setOnClickListener(clickListener);
		imageB.setOnClickListener(clickListener);

		userInfoView = (ImageView) findViewById(R.id.yrqlUsrInfoView);
		userInfoView.setOnClickListener(clickListener);
		yrqlData = new JsonYrqlData(mainActivity.getAttr(AttrKeys.YRQL_ATTR_DATA));
	}

	public void onResume() {
		// showItem with a null image view refreshes only the text fields, and it always clears
		// isPickPhotoViewOn, so the flag is put back afterwards to keep prompt mode on.
		if (isPickPhotoViewOn) {
			showItem(DreamApi.myInfo, null, null, null, null);
			isPickPhotoViewOn=true;
		}
	}

	public void afterLogin() {
		String yrqlAttrDataStr = mainActivity.getAttr(AttrKeys.YRQL_ATTR_DATA);
		yrqlData = new JsonYrqlData(yrqlAttrDataStr);

		// If a status is stored locally but the server reports no card URL, the local copy of the
		// own card is cleared and saved, so that both sides agree.
		if (!yrqlData.isYrqlStatusEmpty()
				&& TextUtils.isEmpty(JsonLoginRsl.yrqlMsgUrl)) {
			yrqlData.setMyMsgUrl(null);
			yrqlData.setMyMsgText(null);
			yrqlData.saveData(mainActivity);
		}

		isFirstOpen = TextUtils.isEmpty(getAttr(AttrKeys.YRQL_FIRST_OPEN));

		if (isFirstOpen) {
			setAttr(AttrKeys.YRQL_FIRST_OPEN, "N");
		}

		// Fetches the currently matched users and schedules a timeout for each one that has
		// remaining time. A negative time becomes 5 seconds, so a match that already expired is
		// still handled soon after login: -30 becomes 5, and the timer fires after 5000 ms.
		YrqlApi.getYrqlAskInfo(new DmCallback() {
			@Override
			public void onSucc(Object obj) {
				JSONArray userData = (JSONArray) obj;
				for (int i = 0; i < userData.length(); i++) {
					final JsonUser user;
					try {
						// A parse failure skips only that entry; the rest of the array is still
						// scheduled.
						Log.v(TAG, "obj:" + userData.getJSONObject(i).toString());
						user = new JsonUser(userData.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
						continue;
					}
					user.setRelationshipTag("2");
					user.getHuanXinId();
					Long timeLeft=user.getYrqlTimeLeft();
					if (timeLeft!=null) {
						if (timeLeft<0) {
							timeLeft=(long) 5;
						}
						taskTimer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								mainActivity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										onYrqlTimeout(user);
									}
								});
							}
						}, timeLeft*1000);
					}
				}
			}
		});
	}

	private View.OnClickListener onBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every press plays the button sound before any other action.
			MainActivity.btnVoice();
			switch (v.getId()) {
			case R.id.yrqlBtnDelete:
				mainActivity.Confirm("如果你觉得对方的状态带有情色、庸俗、骚扰成分，请点击确认向我们举报哦~",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Reporting runs only after confirmation, and not while the
								// set-card prompt is shown, because the prompt is not a message.
								if (!isPickPhotoViewOn) {
									doDelete();
								}
							}
						}, null);
				break;

			case R.id.yrqlBtnPass:
				doPass();
				break;

			case R.id.yrqlBtnLove:
				doLike(v);
				break;

			case R.id.yrqlBtnChangeMyMsg:
				showMyMsgEditPage();
				break;

			case R.id.yrqlBtnSure:
				// Before init has filled the list there are no cards to return to, so this goes to
				// the home page.
				if (!hasInitCardList) {
					MainActivity.showHomePage();
					break;
				}
				showCntMainPage();
				break;
			case R.id.yrqlBtnCancel:
				// Cancel returns to the main page if no status is stored locally, and otherwise to
				// the user's own card page.
				if (yrqlData.isYrqlStatusEmpty()) {
					showCntMainPage();
				} else {
					showMyMsgPage();
				}
				break;
			case R.id.yrqlBtnPicture:
				mainActivity.showChoosePhoto(choosePhotoCallback);
				break;
			case R.id.yrqlBtnSend:
				onPublishMsg();
				break;
			case R.id.yrqlBtnMyMsg:
				// Without a card on the server the button opens the editor directly.
				if (TextUtils.isEmpty(JsonLoginRsl.yrqlMsgUrl)) {
					showMyMsgEditPage();
				} else {
					showMyMsgPage();
				}
				break;
			case R.id.yrqlBtnBack:
				if (!hasInitCardList) {
					MainActivity.showHomePage();
					break;
				}
				// Back steps from the edit page to the own card page, from the own card page to
				// the main page, and from the main page to the home page.
				switch (currentPage) {
				case cntMainPage:
					MainActivity.showHomePage();
					break;
				case cntMyMsgPage:
					showCntMainPage();
					break;
				case cntMyMsgEditPage:
					showMyMsgPage();
					break;
				}
				break;
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The detail area, and the info button while the prompt is shown, open the user's own
			// profile only while the own card is being edited.
			if (v.getId() == R.id.yrqlDetailLayout
					|| (isPickPhotoViewOn && v.getId() == R.id.yrqlBtnInfor)) {
				if (isEditingMyCard()) {
					btnVoice();
					mainActivity.openMyInfoAct(UserApi.myInfo.getUserId());
				}
			} else if (v.getId() == R.id.yrqlUsrInfoView) {
				btnVoice();
				// On the main page, away from the editor, the avatar opens MyInfoActivity tagged
				// with src "yrql"; everywhere else it opens the user's own profile.
				if (currentPage == cntMainPage && !isEditingMyCard()) {
					Intent intent = new Intent(mainActivity,
							MyInfoActivity.class);
					intent.putExtra("src", "yrql");
					mainActivity.startActivity(intent);
				} else {
					mainActivity.openMyInfoAct(UserApi.myInfo.getUserId());
				}
			} else if (isPickPhotoViewOn && isYrqlCardEmpty()) {
				btnVoice();
				mainActivity.showChoosePhoto(choosePhotoCallback);
			}
		}
	};

	/**
	 * Set by init once the list has at least one card, and cleared by hide; until it is set, show
	 * only runs the base show.
	 */
	private boolean hasInitCardList = false;

	public void show() {
		UAgent.onPageStart(TAG);
		if (!hasInitCardList) {
			super.show();
			return;
		}

		if (yrqlData.isYrqlStatusEmpty()) {
			UAgent.raise("openOneDay");
		}else{
			UAgent.raise("OpenOnedayWithStatus");
		}

		yrqlLoverEmptyImg.setVisibility(View.GONE);
		UserBtn yrqlBtn = UsrBtnAdapter.getUserBtn("btnYrql");
		if (yrqlBtn != null) {
			yrqlBtn.getUser().imageSrc = R.drawable.btn_yrql;
			yrqlBtn.RefreshImage();
		}

		currentIndex = 0;
		super.show();
		JsonYrqlMsg json;
		try {
			// When there are fewer than readyImageCount cards, the out-of-range get throws and the
			// empty catch ends the loop: with 3 cards, indexes 0 to 2 are preloaded and i=3 stops
			// it.
			for (int i = 0; i < readyImageCount; i++) {
				json = new JsonYrqlMsg(YrqlList.get(i));
				ImageLoader.getInstance().loadImage(json.getImgUrl(), null);
				ImageLoader.getInstance().loadImage(json.getTxImage(), null);
			}
		} catch (Exception e) {

		}

		showCntMainPage();
		
		// The toast appears only when a like arrived elsewhere but the first card of the batch was
		// not a like-me card; both flags are then cleared so it shows only once.
		if (!hasYrqlLikeMe&&UserBtn.hasYrqlLikeMe) {
			hasYrqlLikeMe=false;
			UserBtn.hasYrqlLikeMe=false;
			mainActivity.Toast("来晚了，喜欢你的人已被匹配，下次来早一点吧");
		}
		
		startGuide();
	}

	public void hide() {
		super.hide();
		// The next show waits for another init before displaying any cards.
		hasInitCardList = false;
		UserBtn.hasYrqlLikeMe=false;
		UAgent.onPageEnd(TAG);
	}

	/**
	 * Resets paging and fills the list. cb fires once the first card's image finishes, fails or is
	 * cancelled, so the caller can wait for the first image. For an empty batch, cb.onSucc(null)
	 * runs at once and hasInitCardList stays false.
	 */
	public void init(JSONArray yrqlList, final DmCallback cb) {
		msgNumFrm = 0;
		hasMoreMsg = true;
		YrqlList = new ArrayList<JSONObject>();
		addMsg(yrqlList, true);
		if (YrqlList.size() == 0) {
			cb.onSucc(null);
			return;
		}
		JsonYrqlMsg msg = new JsonYrqlMsg(YrqlList.get(0));
		ImageLoader.getInstance().loadImage(msg.getTxImage(), null);
		ImageLoader.getInstance().loadImage(msg.getImgUrl(),
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						cb.onSucc(arg1);
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						cb.onSucc(arg1);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						cb.onSucc(arg1);
					}
				});
		hasInitCardList = true;
	}

	private boolean addMsg(JSONArray yrqlList, boolean isFirstTime) {
		// An empty batch shows the empty image and returns false; the change is posted to the UI
		// thread, so this works whichever thread delivers the batch.
		if (yrqlList.length() == 0) {
			hasMoreMsg = false;
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					yrqlLoverEmptyImg.setVisibility(View.VISIBLE);
				}
			});
			return false;
		}

		JSONObject msg;
		String msgid, imgUrl;
		String imgStr = "";
		List<JSONObject> likeMeList = null;
		boolean isLikeMe;
		if (isFirstTime) {
			likeMeList = new ArrayList<JSONObject>();
		}
		for (int i = 0; i < yrqlList.length(); i++) {
			try {
				msg = yrqlList.getJSONObject(i);
				isLikeMe=JsonYrqlMsg.isLikeMe(msg);
				if (isFirstTime) {
					// hasYrqlLikeMe is taken from the first entry before the reported-id check, so
					// it still counts when that entry is later filtered out.
					if (i == 0) {
						hasYrqlLikeMe = isLikeMe;
					}
				}
				msgid = msg.getString("msgId");
				if (yrqlData.isMsgDel(msgid)) {
					continue;
				}
				imgUrl = msg.getString("imgUrl");
				// Images of msgId "0" entries are collected into imgStr, each after a ";", so any
				// later card with the same image URL is skipped. Because of the leading separator
				// a match is found at index 1 or higher, which is why the test is > 0: imgStr
				// ";x.jpg" and a later imgUrl "x.jpg" give 1, so that card is dropped.
				if ("0".equals(msgid)) {
					imgStr += ";" + imgUrl;
				} else if (imgStr.indexOf(imgUrl) > 0) {
					continue;
				}

				// 首次填入，将likeMe排到前面
				if (isFirstTime && isLikeMe) {
					likeMeList.add(msg);
				} else {
					YrqlList.add(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
			}
		}
		if (isFirstTime) {

			// Only the first batch is reordered: the ordinary cards are shuffled and the like-me
			// cards are inserted at the front in their received order, e.g. [L1,L2] with [C,A,B]
			// gives [L1,L2,C,A,B].
			Collections.shuffle(YrqlList);
			for (int i = 0; i < likeMeList.size(); i++) {
				YrqlList.add(i, likeMeList.get(i));
			}
		}
		return true;
	}

	private static FrameLayout frameA, frameB;

	private View yrqlBtnMyMsg;
	private TextView userNameTextView;
	private TextView yrqlTagsTextView;
	private View yrqlLoverEmptyImg;
	private ColoredRatingBar yrqlRatingBar;
	private Button yrqlBtnLove;
	private View yrqlTagLove;
	private ImageView imageA;
	private ImageView imageB;
	private ImageView userInfoView;

	/**
	 * Decided only by the server card URL; a picked but unsent photo does not count.
	 */
	public static boolean isMyYrqlCardEmtpy() {
		return TextUtils.isEmpty(JsonLoginRsl.yrqlMsgUrl);
	}

	/**
	 * Unlike isMyYrqlCardEmtpy, a picked photo that has not been uploaded also counts as a card
	 * here.
	 */
	private boolean isYrqlCardEmpty() {
		return TextUtils.isEmpty(JsonLoginRsl.yrqlMsgUrl) && tmpFile == null;
	}

	private void showCntMainPage() {
		// Leaving for the main page drops any picked photo; the current card is then redrawn into
		// the visible image.
		tmpFile = null;
		currentPage = cntMainPage;
		inputFrameView.lockEditText(); // for input
		inputFrameView.getEditText().setHint(null);
		yrqlTagLove.setVisibility(View.GONE);
		cntMyMsgFrm.setVisibility(View.GONE);
		cntMyMsgEditFrm.setVisibility(View.GONE);
		imageA.setVisibility(View.VISIBLE);
		imageB.setVisibility(View.VISIBLE);
		cntMainFrm.setVisibility(View.VISIBLE);
		yrqlBtnMyMsg.setVisibility(View.VISIBLE);

		showItem(currentIndex, getImageView(false));
	}

	public void showMyMsgPage() {
		
		tmpFile = null;

		currentPage = cntMyMsgPage;
		inputFrameView.lockEditText();
		// Releases the camera, then shows the stored card, or the editor when there is none.
		MainActivity.camera.release();
		inputFrameView.getEditText().setHint(null);

		yrqlTagLove.setVisibility(View.GONE);
		imageA.setVisibility(View.VISIBLE);
		imageB.setVisibility(View.VISIBLE);

		cntMainFrm.setVisibility(View.GONE);
		cntMyMsgEditFrm.setVisibility(View.GONE);
		yrqlBtnMyMsg.setVisibility(View.GONE);
		cntMyMsgFrm.setVisibility(View.VISIBLE);

		//find my info
		
		if (!isMyYrqlCardEmtpy()) {
			showItem(DreamApi.myInfo, JsonLoginRsl.yrqlMsgUrl, JsonLoginRsl.yrqlMsgText,
					getImageView(false));
		} else {
			showMyMsgEditPage();
		}
	}

	private void showMyMsgEditPage() {
		currentPage = cntMyMsgEditPage;
		yrqlTagLove.setVisibility(View.GONE);
		cntMainFrm.setVisibility(View.GONE);
		cntMyMsgFrm.setVisibility(View.GONE);
		yrqlBtnMyMsg.setVisibility(View.GONE);
		cntMyMsgEditFrm.setVisibility(View.VISIBLE);
		// With no card, the hint drawable is shown, and showItem turns prompt mode on for it; with
		// a card, the card is shown and its text can be edited.
		if (TextUtils.isEmpty(JsonLoginRsl.yrqlMsgUrl)) {
			showItem(DreamApi.myInfo, null, R.drawable.yrql_set_card_hint,
					null, getImageView(false));
		} else {
			showItem(DreamApi.myInfo, JsonLoginRsl.yrqlMsgUrl, JsonLoginRsl.yrqlMsgText,
					getImageView(false));
			inputFrameView.unLockEditText();
		}

		setCardTextHit();
	}

	private boolean isEditingMyCard() {
		return isPickPhotoViewOn || currentPage == cntMyMsgEditPage;
	}

	private void setCardTextHit() {
		// Typing is allowed only once a photo exists, either on the server or picked from the
		// chooser; otherwise the hint is removed.
		if (!isYrqlCardEmpty()) {

			inputFrameView.getEditText().setHint("写下你想对恋人说的一句话/心愿/心情");
			inputFrameView.unLockEditText();
		} else {
			inputFrameView.getEditText().setHint(null);
		}
	}

	private void onPublishMsg() {
		// Three outcomes: no photo gives a toast; a picked photo is uploaded and then sent;
		// otherwise only the text is sent, and only if it changed. With saved text "hi", the input
		// "hi" sends nothing, while the input "" sends an empty text because the saved text is not
		// empty.
		if (isYrqlCardEmpty()) {
			mainActivity.Toast("请选择图片");
		} else if (tmpFile != null) {
			saveImageAndSendMsg();
		} else {
			String myText = inputFrameView.getInputText();
			if ((TextUtils.isEmpty(myText) && TextUtils
					.isEmpty(JsonLoginRsl.yrqlMsgText))
					|| (myText != null && myText.equals(JsonLoginRsl.yrqlMsgText))) {
				mainActivity.Toast("没有内容更新");
			} else {
				sendMsg(JsonLoginRsl.yrqlMsgUrl, myText);
			}
		}
	}

	private void saveImageAndSendMsg() {
		
		if (tmpFile == null) {
			mainActivity.Alert("图片为空，无法发送");
			return;
		}
		// The text is read before the upload starts, so edits made during the upload are not sent.
		final String myText = inputFrameView.getInputText();
		// 触发声音
		MainActivity.voice(MainActivity.myVoice.sendMsgVoice);
		mainActivity.Mask("正在上传图片...");
		// The callback's obj is the uploaded image URL, which is passed on to sendMsg.
		ImageUtil.saveImage(tmpFile, new DmCallback() {
			@Override
			public void onSucc(Object obj) {
				String url = (String) obj;
				mainActivity.Unmask();
				sendMsg(url, myText);
			};

			@Override
			public void onError(Object obj) {
				super.onError(obj);
				tmpFile = null;
				mainActivity.Unmask();
				mainActivity.Alert("上传图片发生未知错误");
			};
		});
	}

	private void sendMsg(final String url, final String myText) {
		UAgent.raise("postOneday");
		mainActivity.Mask("正在发送...");
		// Kept because "this" inside the callback refers to the callback rather than the
		// controller.
		final YrqlContrler contrler = this;
		doPublishYrql(myText, url, new DmCallback() {
			@Override
			public void onSucc(Object obj) {

				tmpFile = null;
				JsonLoginRsl.yrqlMsgUrl = url;
				MainActivity.voice(MainActivity.myVoice.sendCompletedVoice);
				yrqlData.setMyMsgText(myText);
				yrqlData.setMyMsgUrl(url);
				yrqlData.saveData(mainActivity);
				
				// After a publish from the editor the own card page is shown; a publish from the
				// prompt card on the main page moves on through doPass instead.
				if (currentPage == cntMyMsgEditPage) {
					contrler.showMyMsgPage();
				} else {
					doPass();
				}
				mainActivity.Unmask();
			}

			@Override
			public void onError(Object obj) {
				super.onError(obj);
				tmpFile = null;
				mainActivity.Unmask();
				mainActivity.Alert("上传图片发生未知错误");
			}
		});
	}
	/**
	 * The picked photo that has not been uploaded; null means there is none. Page changes, a send
	 * and any upload or send error all reset it.
	 */
	File tmpFile = null;
	BaseActivity.ChoosePhotoCallback choosePhotoCallback = new BaseActivity.ChoosePhotoCallback() {
		@Override
		public void onS(File file) {
			file.deleteOnExit();
			setTempFile(file);
		}
		public void onE() {
		}
	};
	/**
	 * Shows the picked photo in the visible image and unlocks the text; while the prompt is shown
	 * with no text typed, the user is also urged to write a line.
	 */
	private void setTempFile(File file) {
		tmpFile = file;
		getImageView(false).setImageBitmap(
				ImageUtil.getBitmapFromLocal(file.getAbsolutePath()));
		setCardTextHit();
		if (isPickPhotoViewOn && TextUtils.isEmpty(inputFrameView.getInputText())) {
			mainActivity.Toast("写下你想对恋人说的一句话/心愿/心情,更容易匹配未来的TA");
		}
	}

	private void doPublishYrql(final String text, final String url,
			final DmCallback cb) {
		YrqlApi.publishYrqlMsg(new DmCallback() {
			@Override
			public void onSucc(final Object obj) {
				// The static login values and yrqlData are updated here without saving; sendMsg
				// saves them. cb then always runs on the UI thread.
				JsonLoginRsl.yrqlMsgUrl = url;
				JsonLoginRsl.yrqlMsgText = text;
				yrqlData.setMyMsgUrl(url);
				yrqlData.setMyMsgText(text);

				if (cb != null) {
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							cb.onSucc(obj);
						}
					});
				}
			}

			@Override
			public void onError(final Object obj) {
				super.onError(obj);
				if (cb != null) {
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							cb.onError(obj);
						}
					});
				}
			}
		}, url, text);
	}

	private void doLike(View view) {
		// Without a card, liking either publishes a photo picked on the prompt or flips forward,
		// which leads to the prompt.
		if (isMyYrqlCardEmtpy()) {
			if (isPickPhotoViewOn&&tmpFile!=null) {
				onPublishMsg();
			}else{
				inputFrameView.Flip(true);
			}
			return;
		}
		// A card that already likes the user is matched through its likeId; any other card is
		// liked by msgId, together with the user's own card text and URL.
		if (currentMsg.isLikeMe()) {
			YrqlApi.YrqldoMatch(currentMsg.getLikeId());
		} else {
			YrqlApi.YrqldoLike(currentMsg.getMsgId(), yrqlData.getMyMsgText(),
					yrqlData.getMyMsgUrl());
		}
		if (loveImage == null) {
			loveImage = (ImageView) findViewById(R.id.yrqlLoveImage);
		}
		loveImage.setVisibility(View.VISIBLE);
		// The heart grows from 20% to full size around its centre in 200 ms, then fades to 10% in
		// 150 ms before it is hidden. The card flips when the fade starts, and a match returns to
		// the home page.
		Animation an = new ScaleAnimation(0.2f, 1f, 0.2f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		an.setDuration(200);
		
		// 开启动画
		an.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Animation an = new AlphaAnimation(1, 0.1f);
				an.setDuration(150);
				
				an.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						loveImage.setAlpha(1.0f);
						loveImage.setVisibility(View.GONE);
					}
				});
				loveImage.startAnimation(an);
				inputFrameView.Flip(true);
				if (currentMsg.isLikeMe()) {
					MainActivity.showHomePage();
				}
			}
		});
		loveImage.startAnimation(an);
	}
	
	private void doPass() {
		// While the prompt holds a picked photo, every action button publishes it instead.
		if (isPickPhotoViewOn&&tmpFile!=null) {
			onPublishMsg();
			return;
		}
		// Only a like-me card needs a server call on pass, sent with its likeId; every pass then
		// flips to the next card.
		if (currentMsg.isLikeMe()) {
			YrqlApi.YrqlLikePass(currentMsg.getLikeId());
		}
		inputFrameView.Flip(true);
	}

	private void doDelete() {
		if (isPickPhotoViewOn&&tmpFile!=null) {
			onPublishMsg();
			return;
		}
		
		final String msgId = currentMsg.getMsgId();
		final String likeId = currentMsg.getLikeId();
		// The id is recorded locally after the server accepts, so addMsg filters this card out of
		// later batches.
		YrqlApi.doDelete(msgId, likeId, new DmCallback() {
			@Override
			public void onSucc(Object obj) {
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// msgId 为 "0" 时无需加入过滤名单
						if (!"0".equals(msgId)) {
							yrqlData.addDelId(msgId);
							yrqlData.saveData(mainActivity);
						}
						mainActivity.clearConfirmDialog();
						mainActivity.Toast("已将该消息标志位垃圾");
						inputFrameView.Flip(true);
					}
				});
			}
		});
	}

	private void showItem(InterfaceUser iuser, String url, Integer resId,
			String text, ImageView imageView) {
		// Any render clears prompt mode, and only the set-card hint drawable turns it back on.
		// With a null image view just the text, name, tags, rating and avatar are updated.
		isPickPhotoViewOn = false;
		String yrqlTags=iuser.getMyTags();
		if (imageView != null) {
			if (url != null) {
				ImageUtil.displayImage(imageView, url);
			} else {
				if (resId==R.drawable.yrql_set_card_hint) {
					isPickPhotoViewOn=true;
				}	
				imageView.setImageBitmap(ImageUtil.getBitmapByRes(mainActivity, resId));
 			}
		}
		
		if (isEditingMyCard()&&TextUtils.isEmpty(yrqlTags)) {
			yrqlTags="点击设置更多标签";
		}
		inputFrameView.setText(text);
		userNameTextView.setText(iuser.getUserName());
		String city=iuser.getCity();
		if (!TextUtils.isEmpty(city)) {
			// Keeps the part after the first comma and appends a comma, so "A,B" becomes "B,"; a
			// city without a comma is used whole.
			city=city.substring(city.indexOf(",")+1, city.length())+",";
		}else{
			city="";
		}
		
		if (TextUtils.isEmpty(yrqlTags)) {
			yrqlTags="神秘气质";
		}
		
		yrqlTagsTextView.setText(city+yrqlTags);
		// The score is halved for the stars, so a score of 8 shows 4 stars.
		yrqlRatingBar.setRating((float) (iuser.getYrqlScore() / 2.0));
		ImageUtil.displayImage(userInfoView, iuser, 20, 21);
		yrqlTagLove.setVisibility(iuser.isLikeMe()?View.VISIBLE:View.GONE);
	}

	private void showItem(InterfaceUser iuser, String url, String text,
			ImageView imageView) {
		showItem(iuser, url, null, text, imageView);
	}

	private boolean showItem(int index, ImageView imageView) {
		// -1 is the set-card prompt and always counts as shown.
		if (index == -1) {
			mainActivity.Toast("设置你的卡片，才能匹配未来的TA哦~");
			showItem(DreamApi.myInfo, null,
					R.drawable.yrql_set_card_hint, null, imageView);
			return true;
		} else if (index == YrqlList.size()) {
			loadMoreData();
			return false;
		} else if (index < 0 || YrqlList == null || index >= YrqlList.size()) {
			return false;
		}

		JSONObject msgjson = YrqlList.get(index);
		currentMsg = new JsonYrqlMsg(msgjson);
		JsonYrqlMsg jmsg;
		showItem(currentMsg, currentMsg.getImgUrl(), currentMsg.getText(),
				imageView);

		// Shows the card, records the index, then fetches the image readyImageCount places ahead:
		// showing index 3 fetches index 8 if it exists.
		currentIndex = index;
		index = index + readyImageCount;
		if (index < YrqlList.size()) {
			jmsg = new JsonYrqlMsg(YrqlList.get(index));
			ImageLoader.getInstance().loadImage(jmsg.getImgUrl(), null);
		}
		return true;
	}

	private void loadMoreData() {
		mainActivity.Mask("加载更多数据...");
		// Frees cached images before the next page arrives; msgNumFrm is advanced before the
		// request, so the first call asks from offset 50.
		ImageLoader.getInstance().clearMemoryCache();
		msgNumFrm += msgCountReadOneTime;

		YrqlApi.getYrqlList(new DmCallback() {
			@Override
			public void onSucc(final Object obj) {
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (addMsg((JSONArray) obj, false)) {
							inputFrameView.Flip(true);
						}
						mainActivity.Unmask();
					}
				});
			}
		}, msgNumFrm, null, null);
	}

	private ImageView getImageView(boolean isNext) {
		// isNext returns the image on the hidden page, which the flip will reveal; otherwise it
		// returns the visible one.
		if (inputFrameView.getCurrView() == frameA) {
			return isNext ? imageB : imageA;
		} else {
			return isNext ? imageA : imageB;
		}
	}

	public void onYrqlTimeout(final JsonUser user) {
		// Only one timeout dialog is shown at a time; another timeout that arrives meanwhile
		// retries every 4000 ms until the flag is cleared.
		if (isTimeoutHandling) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onYrqlTimeout(user);
				}
			}, 4000);
		}else{
			isTimeoutHandling = true;
			// A blur percentage above 30 makes the dialog scoreable and drops the question about
			// keeping the friendship.
			boolean scoreable = user.getTxImageBlurPercent() > 30;
			String text = "你与\"" + user.getUserName() + "\"的一日情侣已经结束";
			if (!scoreable) {
				text += "，是否申请保留好友关系？";
			}
			View cntView = YrqlScorer.getCmmCntView(mainActivity, user, text, scoreable);
			MainActivity.mainActivity.Confirm(cntView, "申请好友",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.mainActivity.clearConfirmDialog();
							YrqlApi.doKeeqYrqlReq(user.getUserId(), user.getHuanXinId(), new DmCallback() {
								@Override
								public void onSucc(Object obj) {
									MainActivity.mainActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The flag is cleared by a successful keep request, by
											// the disconnect button or when the dialog is
											// dismissed, which lets a waiting retry go ahead.
											isTimeoutHandling = false;
											MainActivity.mainActivity.Toast("已发出好友申请");
											YrqlScorer.doYrqlScore(user, "TIMEOUT");
										}
									});
								}
							});
							UAgent.raise("keepLoverRequest", "isRequest", "1");
						}
					}, "断开联系", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isTimeoutHandling = false;
							deleteYrql(user, mainActivity, "TIMEOUT", null);
							MainActivity.mainActivity.clearConfirmDialog();
							UAgent.raise("keepLoverRequest", "isRequest", "0");
						}
					}, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							isTimeoutHandling = false;
						}
					});
		}
	}

	private boolean isTimeoutHandling=false;

	/**
	 * Static, so other screens can use it: after confirmation the user is removed with the action
	 * "DELETE".
	 */
	public static void doYrqlDelete(final JsonUser user,
			final BaseActivity activity, final DmCallback cb) {
		String text = "你要删除一日情侣\"" + user.getUserName() + "\"";

		View cntView = YrqlScorer.getCmmCntView(activity, user, text, true);
		activity.Confirm(cntView, "确定删除",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteYrql(user, activity, "DELETE",cb);
						dialog.dismiss();
					}
				}, "取消", null, null);
	}

	/**
	 * Masks the screen; YrqlDeleteCallback receives the activity, user, action and cb to handle
	 * the result.
	 */
	private static void deleteYrql(final JsonUser user,
			final BaseActivity activity, final String action, final DmCallback cb) {
		
		activity.Mask("正在断开联系...");
		UserApi.deleteFriend(new YrqlDeleteCallback(activity, user, action, cb),
				user.getUserId(),user.getHuanXinId());
	}

	public static void handledYrqlMatchMsg(EMMessage message) {
		String tarUsrName = "";
		String tarUserTx = "";
		try {
			// 1. 对方头像的链接
			// 2. 匹配成功的提示语句
			String s = DreamApi.dreamUsrId.equals(message
					.getStringAttribute("aUserId")) ? "b" : "a";
			tarUsrName = message.getStringAttribute(s + "UserName");
			tarUserTx = message.getStringAttribute(s + "TxImage") + "!min";
			MainActivity.mainActivity.refresFriendList(null);
		} catch (Exception e) {
			Log.v(TAG, "error:" + e.getMessage());
		}

		// 3. 创建对话框
		LayoutInflater li = (LayoutInflater) MainActivity.mainActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View cntView = li.inflate(R.layout.customdialog_cnt_img_txt_view, null);

		// 头像
		ImageView userTxImage = (ImageView) cntView
				.findViewById(R.id.custDCITImage);
		ImageUtil.displayImage(userTxImage, tarUserTx, 25);
		// 提示语
		TextView txtView = (TextView) cntView.findViewById(R.id.custDCITText);
		txtView.setText("你与\"" + tarUsrName + "\"相互喜欢了对方，成为一日情侣");

		// If this screen is open, the home page is shown before the alert.
		if (MainActivity.currentContrler == MainActivity.yrqlContrler) {
			MainActivity.showHomePage();
		}
		MainActivity.mainActivity.Alert(cntView);
		// 计数
		UAgent.raise("matchCount");
	}

	/**
	 * -1 means not yet read, 0 means the guide has not been shown, 1 means it has; the value is
	 * read from the stored attribute once and then cached.
	 */
	private int guideShown = -1;

	public void clearGuideHistory() {
		// Resets both the cache and the stored flag, so the next startGuide shows the guide again.
		guideShown=-1;
		setAttr(AttrKeys.GUIDE_YRQL_SHOWN, null);
	}

	public void startGuide() {

		if (guideShown == -1) {
			guideShown = TextUtils.isEmpty(getAttr(AttrKeys.GUIDE_YRQL_SHOWN)) ? 0 : 1;
		}

		// Marks the guide as shown before showing it, so it appears once. After 200 ms, when sizes
		// are known, the guide image is centred above the love button: a button at x=100 with
		// width 80 and an image of width 60 gives x = 100 - 30 + 40 = 110.
		if (guideShown == 0) {
			setAttr(AttrKeys.GUIDE_YRQL_SHOWN, "Y");
			guideShown = 1;

			final ImageView iv = (ImageView) mainActivity.guide
					.getImageView(R.drawable.newer_guide_android_3);
			mainActivity.guide.show(null);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					int[] location = new int[2];
					yrqlBtnLove.getLocationOnScreen(location);
					iv.setX((float) (location[0] - iv.getWidth() * 0.5 + yrqlBtnLove
							.getWidth() * 0.5));
					iv.setY(location[1] - iv.getHeight());
				}
			}, 200);

		}
	}
}
