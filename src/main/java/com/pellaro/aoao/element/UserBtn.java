/*
 * A user avatar button that shows the avatar, the name, an unread-message badge, a sending spinner
 * and a "love" tick, all found as child views in onFinishInflate. A click shrinks the avatar to
 * 90%, then 20 ms later restores it and dispatches to the user's handler, this button's handler,
 * or the chat page when neither is set. The press sizes and hasYrqlLikeMe are static, so every
 * UserBtn shares them. Send-result callbacks post codes to a Handler that hides the spinner, and
 * RefreshImage redraws the avatar and may raise the home screen's highest message count.
 */
package com.pellaro.aoao.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.pellaro.aoao.Core;
import com.pellaro.aoao.R;
import com.pellaro.aoao.activity.BaseActivity;
import com.pellaro.aoao.activity.MainActivity;
import com.pellaro.aoao.contrler.HomeContrler;
import com.pellaro.aoao.contrler.HxMsgHandler;
import com.pellaro.aoao.json.JsonUser;
import com.pellaro.aoao.utils.ImageUtil;

public class UserBtn extends RelativeLayout {

	private final static String TAG = "DM_UserBtn";

	public UserBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be a MainActivity or this cast throws ClassCastException; clicks are
		// routed to this class's own onClick(View).
		mainActivity = (MainActivity) context;
		final UserBtn userBtn = this;
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				userBtn.onClick(v);
			}
		});

	}

	public UserBtn(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UserBtn(Context context) {
		super(context);
	}

	private MainActivity mainActivity;
	private CircleImageView imgView = null;
	private ImageView usrBtnTick = null; // 喜欢的标志

	private TextView userNameTextView = null;
	private TextView msgNumTextView = null;
	private ProgressBar sendingBar = null;
	private JsonUser user = null;

	public interface ClickHandler {
		/** 点击事件处理函数 */
		public void onClick();

		/** 双击 */
		public void onDoubleClick();
	}

	private ClickHandler clickHandler;

	/**
	 * Shared by every button; set to true by showYrqlLoveTick and never reset in this class.
	 */
	public static boolean hasYrqlLikeMe = false;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	// 显示喜欢的标志动画
	public void showYrqlLoveTick() {
		// The love drawable is written into the user first, so the avatar redraw at animation end
		// uses the updated user; the tick grows from 20% to full size around its centre in 150 ms.
		user.imageSrc = R.drawable.btn_yrql_love;
		usrBtnTick.setImageResource(user.imageSrc);
		UserBtn.hasYrqlLikeMe = true;
		usrBtnTick.setVisibility(View.VISIBLE);

		ScaleAnimation anim = new ScaleAnimation(0.2f, 1f, 0.2f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(150);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ImageUtil.displayImage(imgView, user);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// One second after the animation the tick is hidden and reset to the plain
						// tick image, so the next use of usrBtnTick starts from the default.
						usrBtnTick.setVisibility(View.GONE);
						usrBtnTick.setImageResource(R.drawable.tick);
					}
				}, 1000);
			}

		});

		usrBtnTick.startAnimation(anim);
	}

	// 设置消息数字
	public void setMsgNum(String msgNum) {
		msgNumTextView.setText(msgNum);
		// Only the exact text "0" hides the badge; null, "" or any other text keeps it visible.
		msgNumTextView.setVisibility("0".equals(msgNum) ? View.GONE
				: View.VISIBLE);
	}

	// 获取点击事件处理函数
	public ClickHandler getClickHandler() {
		// A handler carried by the user takes precedence over one set through setClickHandler; if
		// both are null, onClick opens the chat page.
		if (user != null && user.getClickHanlder() != null) {
			return user.getClickHanlder();
		}
		return clickHandler;
	}

	/**
	 * Static, so sizes are captured once, from the first button clicked, and reused by every
	 * UserBtn; the pressed size truncates 90%, e.g. width 75 gives 67.
	 */
	static Integer imageW = null;
	static Integer imageH = null;

	static Integer imageW2 = null;
	static Integer imageH2 = null;

	// 按钮点击事件
	public void onClick(View v) {
		// The handler is chosen when the click happens, so a handler changed during the 20 ms
		// delay is not used for this click.
		final ClickHandler handler = getClickHandler();
		final UserBtn userBtn = this;
		mainActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MainActivity.btnVoice();
				ViewGroup.LayoutParams lps = imgView.getLayoutParams();
				if (imageH == null) {
					imageW = lps.width;
					imageH = lps.height;
					imageW2 = (int) (lps.width * 0.9);
					imageH2 = (int) (lps.height * 0.9);
				}
				// Press feedback: the avatar shrinks now and the delayed runnable puts back the
				// cached full size before dispatching.
				lps.height = imageH2;
				lps.width = imageW2;
				imgView.setLayoutParams(lps);
				BaseActivity.btnVoice();

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewGroup.LayoutParams lps = imgView.getLayoutParams();
						lps.height = imageH;
						lps.width = imageW;
						imgView.setLayoutParams(lps);
						if (handler == null) {
							userBtn.showChatPage();
						} else {
							handler.onClick();
						}
					}
				}, 20);
			}
		});
	}

	// 显示聊天窗口
	public void showChatPage() {
		// Only users for which isUser() is true get a chat page; the badge is reset to "0", which
		// hides it, before the page opens.
		if (this.getUser().isUser()) {
			final UserBtn userBtn = this;
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					userBtn.setMsgNum("0");
					Core.showChatPage(mainActivity, userBtn.getUser());
				}
			});

		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views are looked up only after inflation, so methods that touch them must not run
		// before this; the badge starts hidden.
		usrBtnTick = (ImageView) findViewById(R.id.usrBtnTick);
		sendingBar = (ProgressBar) findViewById(R.id.usrBtnSendingBar);

		imgView = (CircleImageView) findViewById(R.id.usrBtnImage);
		msgNumTextView = (TextView) findViewById(R.id.usrBtnMsgCount);
		userNameTextView = (TextView) findViewById(R.id.usrBtnUsrName);
		msgNumTextView.setVisibility(View.GONE);
	}

	/**
	 * Created on the thread that builds the view, so send callbacks posted from other threads run
	 * here; what 1 restores the cached avatar size, and 2 and 3 hide the sending spinner.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ViewGroup.LayoutParams lps = imgView.getLayoutParams();
				lps.height = imageH;
				lps.width = imageW;
				imgView.setLayoutParams(lps);
				break;
			case 2:
			case 3:
				sendingBar.setVisibility(View.GONE);
				break;

			}

		}
	};

	// 为了发消息
	public HxMsgHandler.OnSendMessage onSendMsgFinish = new HxMsgHandler.OnSendMessage() {

		@Override
		public void onS(Object object) {
			// Success posts code 2, which hides the spinner.
			Message message = new Message();
			message.what = 2;
			handler.sendMessage(message);
		}

		@Override
		public void onE(Object object) {
			// Failure posts code 3, which also just hides the spinner.
			Message message = new Message();
			message.what = 3;
			handler.sendMessage(message);
		}

		@Override
		public void onBoxMsg(EMMessage message) {

		}
	};

	public void setUser(JsonUser user) {
		// Only stores the user; the avatar and name colour change when RefreshImage is called.
		this.user = user;
	}

	public void setClickHandler(ClickHandler clickHandler) {
		this.clickHandler = clickHandler;
	}

	public CircleImageView getImageView() {
		return imgView;
	}

	public JsonUser getUser() {
		return user;
	}

	public void RefreshImage() {
		ImageUtil.displayImage(imgView, user);
		// Users with isYrql() get a red name; a message count strictly above the global maximum
		// replaces it and makes this user the best lover, e.g. max 3 and count 5 gives max 5,
		// while count 3 changes nothing.
		if (user != null && user.isYrql()) {
			userNameTextView.setTextColor(Color.RED);
			// 更新最爱的人
			int msgCount = user.getMsgCount();
			if (HomeContrler.maxMsgCount < msgCount) {
				HomeContrler.maxMsgCount = msgCount;
				mainActivity.setBestLover(user);
			}
		} else {
			userNameTextView.setTextColor(Color.GRAY);
		}
	}

}
