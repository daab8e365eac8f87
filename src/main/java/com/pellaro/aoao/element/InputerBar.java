/*
 * Drives a chat input bar inside a host BaseActivity. It looks up its views from the activity's
 * layout and switches between keyboard, voice and camera modes. It also toggles a "more" panel
 * that shows either a button grid or an emoji pager, and forwards what the user produces (text,
 * stickers, image and picture requests, camera open and close) to an OutputListener. initView must
 * run once after the activity's layout is set, because it fills every view field the other methods
 * use. The visibility of the send and more buttons, the two emoji toggle icons and the two panel
 * containers is the shared state every handler reads and rewrites, and ViewPagerDot keeps the page
 * indicator and tab highlight in step with the six-page emoji pager.
 */
package com.pellaro.aoao.element;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pellaro.aoao.R;
import com.pellaro.aoao.activity.BaseActivity;
import com.pellaro.aoao.adapter.ExpressionAdapter;
import com.pellaro.aoao.adapter.ExpressionPagerAdapter;
import com.pellaro.aoao.utils.SmileUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class InputerBar {

	private Button btnMore;
	private ImageView iv_emoticons_normal;
	private ImageView iv_emoticons_checked;
	private RelativeLayout edittext_layout;
	private EditText mEditTextContent;
	private View buttonSetModeKeyboard;
	private View buttonSetModeVoice;
	private View buttonSend;
	private View buttonPressToSpeak;
	private View buttonPressToCamera;
	private View buttonSetModeCamera;
	private ViewPager expressionViewpager;
	private List<String> reslist;
	private LinearLayout emojiIconContainer;
	private LinearLayout btnContainer;
	private View more;
	static int resendPos;

	private ViewPagerDot pagerDot;
	private int position;

	private ListView listView;

	private BaseActivity activity;
	private OutputListener outputListener;
	/**
	 * Shared handler for most bar buttons: every click first calls BaseActivity.btnVoice(), then
	 * dispatches on the view id, and unlisted ids fall through to default and do nothing.
	 */
	private View.OnClickListener onBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			BaseActivity.btnVoice();

			switch (arg0.getId()) {
			case R.id.btn_set_mode_keyboard:
				setModeKeyboard(arg0);
				break;
			case R.id.btn_set_mode_voice:
				setModeVoice(arg0);
				break;
			case R.id.btn_press_to_take_pic:
				hideMorePanel();
				outputListener.onSendImage();
				break;
			case R.id.et_sendmessage:
				editClick(arg0);
				break;
			// Opens the more panel with the emoji container in place of the button container, and
			// swaps the icons so the next tap on the same spot hits iv_emoticons_checked.
			case R.id.iv_emoticons_normal: // 点击显出表情框

				activity.hideKeyboard();

				more.setVisibility(View.VISIBLE);
				iv_emoticons_normal.setVisibility(View.INVISIBLE);
				iv_emoticons_checked.setVisibility(View.VISIBLE);
				btnContainer.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.VISIBLE);
				break;
			// Exact reverse of the emoji case above, and it also closes the more panel entirely.
			case R.id.iv_emoticons_checked: // 点击隐藏表情框
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				btnContainer.setVisibility(View.VISIBLE);
				emojiIconContainer.setVisibility(View.GONE);
				more.setVisibility(View.GONE);
				break;
			case R.id.btn_more:
				changeMorePanel();
				break;
			case R.id.btn_send:
				sendText();
				break;
			case R.id.btn_set_mode_camera:
				setModeCamera(arg0);
				break;
			case R.id.btn_picture:
				hideMorePanel();
				outputListener.onPickPicture();
				break;
			default:
				break;

			}

		}

	};

	/**
	 * Only stores the references; no view is looked up until initView, so calling any other method
	 * first finds null fields.
	 */
	public InputerBar(BaseActivity activity, OutputListener l) {
		this.activity = activity;
		this.outputListener = l;
	}

	public void initView() {
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		buttonSetModeKeyboard = findViewById(R.id.btn_set_mode_keyboard);
		edittext_layout = (RelativeLayout) findViewById(R.id.edittext_layout);
		buttonSetModeVoice = findViewById(R.id.btn_set_mode_voice);
		buttonSend = findViewById(R.id.btn_send);
		buttonPressToSpeak = findViewById(R.id.btn_press_to_speak);
		buttonSetModeCamera = findViewById(R.id.btn_set_mode_camera);
		buttonPressToCamera = findViewById(R.id.btn_press_to_take_pic);
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		btnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
		iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
		btnMore = (Button) findViewById(R.id.btn_more);
		iv_emoticons_normal.setVisibility(View.VISIBLE);
		iv_emoticons_checked.setVisibility(View.INVISIBLE);
		more = findViewById(R.id.more);
		// Starts with the normal background; the focus listener below switches between normal and
		// active.
		edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);

		// click event
		buttonSetModeVoice.setOnClickListener(onBtnClick);

		buttonSetModeKeyboard.setOnClickListener(onBtnClick);
		buttonSetModeCamera.setOnClickListener(onBtnClick);
		buttonPressToCamera.setOnClickListener(onBtnClick);

		mEditTextContent.setOnClickListener(onBtnClick);
		btnMore.setOnClickListener(onBtnClick);
		buttonSend.setOnClickListener(onBtnClick);

		iv_emoticons_normal.setOnClickListener(onBtnClick);
		iv_emoticons_checked.setOnClickListener(onBtnClick);

		// Gives the picture button the shared handler; btn_set_mode_camera is looked up again and
		// receives the same listener it already has.
		findViewById(R.id.btn_set_mode_camera).setOnClickListener(onBtnClick);
		findViewById(R.id.btn_picture).setOnClickListener(onBtnClick);

		initExpressionGridView();

		edittext_layout.requestFocus();
		mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					edittext_layout
							.setBackgroundResource(R.drawable.input_bar_bg_active);
				} else {
					edittext_layout
							.setBackgroundResource(R.drawable.input_bar_bg_normal);
				}

			}
		});

		// A View holds one click listener, so this replaces onBtnClick on the text field: tapping
		// the field marks it active, closes the more panel and resets the emoji icons and both
		// containers.
		mEditTextContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edittext_layout
						.setBackgroundResource(R.drawable.input_bar_bg_active);

				more.setVisibility(View.GONE);
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				emojiIconContainer.setVisibility(View.GONE);
				btnContainer.setVisibility(View.GONE);
			}
		});

		// Shows send instead of more whenever the field holds any text, e.g. typing "a" shows send
		// and deleting it brings more back; setModeKeyboard repeats this check because mode
		// switches hide both buttons.
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					btnMore.setVisibility(View.GONE);
					buttonSend.setVisibility(View.VISIBLE);
				} else {
					btnMore.setVisibility(View.VISIBLE);
					buttonSend.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public View getButtonPressToSpeak() {
		return buttonPressToSpeak;
	}

	/**
	 * Passes the current text to the listener, then clears the field; the clear fires the text
	 * watcher, so the more button returns in place of send.
	 */
	private void sendText() {
		String text = mEditTextContent.getText().toString();
		outputListener.onSendText(text);
		mEditTextContent.setText(null);
	}

	/**
	 * setText also fires the text watcher, so the send and more buttons follow the new text.
	 */
	public void setInputText(String text) {
		mEditTextContent.setText(text);
	}

	public void refresh() {

	}

	/**
	 * Goes through hideMorePanel's two-step rule, so when the emoji page is showing this switches
	 * back to the button grid rather than closing the panel.
	 */
	public void onHideKeyboad() {
		hideMorePanel();
	}

	/**
	 * Callbacks that carry the bar's output to the host; this class calls the camera, text,
	 * sticker, image and picture methods.
	 */
	public static interface OutputListener {
		String getTargetUserId();

		boolean isCameraOpen();

		void onCloseCamera();

		void onOpenCamera();

		void onToggleCamera();

		void onSendText(String text);

		void onSendSticker(String group, String code);

		void onSendImage();

		void onPickPicture();

		void onSendVoice(String path, String name, String duration,
				boolean shortAsText);
	}

	/**
	 * Page indicator for the emoji pager. Pages 0 to 2 belong to the first tab and pages 3 to 5 to
	 * the second, and each tab shows three dots. curDot slides over them by offset pixels per
	 * step, and expressionBtn is the highlighted tab.
	 */
	public class ViewPagerDot {
		private ImageView curDot;
		private View expressionBtn;
		private View expressionBtn1;
		private View expressionBtn2;
		private int offset;
		private LinearLayout dotContain;
		private ViewPager pager;
		private int pageSize = 1;
		private int curPos = 0;

		public ViewPagerDot(ViewPager pager) {
			this.pager = pager;
			curDot = (ImageView) findViewById(R.id.cur_dot);
			// The first tab starts as the selected one, so clicks on it are ignored until the
			// other tab is chosen.
			expressionBtn1 = expressionBtn = findViewById(R.id.expressionBtn1);
			expressionBtn2 = findViewById(R.id.expressionBtn2);
			expressionBtn1.setOnClickListener(clickListener);
			expressionBtn2.setOnClickListener(clickListener);
			dotContain = (LinearLayout) findViewById(R.id.dot_contain);

			// Maps a pager position to a dot index inside its tab. For example, position 4 falls
			// in 3..5, so the cursor moves to dot 1. When the page is in the other tab, the dots
			// are rebuilt, the tab highlight moves and the move is instant.
			pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					int cur = position;
					int timeInterval = 300;
					if (position >= 3 && position <= 5) {
						if (expressionBtn != expressionBtn2) {
							initDot(3);
							expressionBtn.setBackgroundColor(Color.TRANSPARENT);
							expressionBtn2.setBackgroundColor(Color.WHITE);
							expressionBtn = expressionBtn2;
							timeInterval = 0;
						}
						cur = position - 3;
					} else {
						if (expressionBtn != expressionBtn1) {
							initDot(3);
							expressionBtn.setBackgroundColor(Color.TRANSPARENT);
							expressionBtn1.setBackgroundColor(Color.WHITE);
							expressionBtn = expressionBtn1;
							timeInterval = 0;
						}
					}
					moveCursorTo(cur, timeInterval);
					super.onPageSelected(position);
				}
			});
			// offset is the cursor image's width, re-read before every draw; until the first
			// layout it is 0, so any earlier move translates by 0.
			curDot.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							offset = curDot.getWidth();
							return true;
						}
					});
		}

		/**
		 * Tab click: does nothing for the already-selected tab. Otherwise it rebuilds three dots,
		 * jumps the pager to the tab's first page (0 or 3), snaps the cursor to dot 0 with no
		 * animation and moves the white highlight.
		 */
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				case R.id.expressionBtn1:
				case R.id.expressionBtn2:
					if (arg0 != expressionBtn) {
						if (expressionBtn != null)
							expressionBtn.setBackgroundColor(Color.TRANSPARENT);
						if (arg0.getId() == R.id.expressionBtn1) {
							initDot(3);
							pager.setCurrentItem(0);
						} else {
							initDot(3);
							pager.setCurrentItem(3);
						}
						moveCursorTo(0, 0);
						arg0.setBackgroundColor(Color.WHITE);
						expressionBtn = arg0;
					}
					break;
				}
			}
		};

		/**
		 * Rebuilds the dot row with size equal-weight dot images; a size of zero or less leaves
		 * the row empty and returns false, though pageSize still takes that value.
		 */
		boolean initDot(int size) {
			this.pageSize = size;
			dotContain.removeAllViews();
			if (pageSize > 0) {
				for (int i = 0; i < pageSize; i++) {
					ImageView imageView = new ImageView(activity);
					imageView.setImageResource(R.drawable.dot1_w);
					imageView.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
					dotContain.addView(imageView);
				}

				return true;
			}
			return false;
		}

		/**
		 * Animates from offset*curPos to offset*position. For example, with offset 20, moving from
		 * dot 1 to dot 2 translates from 20 to 40. curPos is updated first so the next move starts
		 * here, fillAfter keeps the cursor at the end point, and time 0 makes it jump.
		 */
		private void moveCursorTo(int position, int time) {
			AnimationSet animationSet = new AnimationSet(true);
			// 从当前位置平移到目标位置
			TranslateAnimation tAnim = new TranslateAnimation(offset * curPos,
					offset * position, 0, 0);
			curPos = position;
			animationSet.addAnimation(tAnim);
			animationSet.setDuration(time);
			animationSet.setFillAfter(true);
			curDot.startAnimation(animationSet);
		}
	}

	/**
	 * Voice mode hides the keyboard, text field, send button and panel, shows the press-to-speak
	 * button and the more button, and then asks the listener to close the camera.
	 */
	public void setModeVoice(View view) {
		activity.hideKeyboard();
		buttonSetModeKeyboard.setVisibility(View.VISIBLE);
		buttonSetModeVoice.setVisibility(View.GONE);
		edittext_layout.setVisibility(View.GONE);
		more.setVisibility(View.GONE);
		buttonSend.setVisibility(View.GONE);
		btnMore.setVisibility(View.VISIBLE);
		buttonPressToSpeak.setVisibility(View.VISIBLE);
		btnContainer.setVisibility(View.VISIBLE);
		emojiIconContainer.setVisibility(View.GONE);

		buttonPressToCamera.setVisibility(View.GONE);

		outputListener.onCloseCamera();

	}

	/**
	 * Closes the camera before showing the text field; send or more is then chosen from the
	 * current text, as in the text watcher.
	 */
	public void setModeKeyboard(View view) {
		outputListener.onCloseCamera();

		buttonSetModeKeyboard.setVisibility(View.GONE);
		buttonSetModeVoice.setVisibility(View.VISIBLE);
		edittext_layout.setVisibility(View.VISIBLE);
		more.setVisibility(View.GONE);
		buttonPressToSpeak.setVisibility(View.GONE);

		mEditTextContent.requestFocus();
		if (TextUtils.isEmpty(mEditTextContent.getText())) {
			btnMore.setVisibility(View.VISIBLE);
			buttonSend.setVisibility(View.GONE);

		} else {
			btnMore.setVisibility(View.GONE);
			buttonSend.setVisibility(View.VISIBLE);
		}
		buttonPressToCamera.setVisibility(View.GONE);

	}

	/**
	 * Acts as a toggle: if the listener reports the camera open, it goes to keyboard mode, which
	 * closes the camera. Otherwise it hides the text field and panel, opens the camera and shows
	 * the take-picture button.
	 */
	public void setModeCamera(View view) {
		activity.hideKeyboard();

		// In the camera-open case, setModeKeyboard then overrides these two visibilities again.
		buttonSetModeVoice.setVisibility(View.VISIBLE);
		buttonSetModeKeyboard.setVisibility(View.GONE);

		if (outputListener.isCameraOpen()) {
			setModeKeyboard(null);
		} else {
		edittext_layout.setVisibility(View.GONE);
		more.setVisibility(View.GONE);
		buttonSend.setVisibility(View.GONE);
		btnMore.setVisibility(View.VISIBLE);
		buttonPressToSpeak.setVisibility(View.GONE);
		btnContainer.setVisibility(View.VISIBLE);
		emojiIconContainer.setVisibility(View.GONE);

			outputListener.onOpenCamera();

		buttonPressToCamera.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Scrolls the message list to its last item, and closes the more panel and resets the emoji
	 * icons only if the panel is open.
	 */
	public void editClick(View v) {
		listView.setSelection(listView.getCount() - 1);
		if (more.getVisibility() == View.VISIBLE) {
			more.setVisibility(View.GONE);
			iv_emoticons_normal.setVisibility(View.VISIBLE);
			iv_emoticons_checked.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 点击增加按钮
	 */
	public void changeMorePanel() {
		// Toggle for the more button: opens the panel on the button grid, or, if it is open,
		// applies hideMorePanel's two-step close.
		if (more.getVisibility() == View.GONE) {
			showMorePanel();
			activity.hideKeyboard();
		} else {
			hideMorePanel();
		}
	}

	/**
	 * Acts only when the panel is closed, and it always opens on the button grid, never on the
	 * emoji container.
	 */
	public void showMorePanel() {
		if (more.getVisibility() == View.GONE) {
			activity.hideKeyboard();
			more.setVisibility(View.VISIBLE);
			btnContainer.setVisibility(View.VISIBLE);
			emojiIconContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Two-step close: while emoji are showing, the first call swaps to the button grid and resets
	 * the icons but keeps the panel open, and only a later call hides the panel.
	 */
	public void hideMorePanel() {
		if (more.getVisibility() == View.VISIBLE) {
			if (emojiIconContainer.getVisibility() == View.VISIBLE) {
				emojiIconContainer.setVisibility(View.GONE);
				btnContainer.setVisibility(View.VISIBLE);
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
			} else {
				more.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Looks ids up in the host activity's content, so that layout must contain every id used here.
	 */
	private View findViewById(int id) {
		return activity.findViewById(id);
	}

	// 初始化表情的ViewPager
	private void initExpressionGridView() {

		// Builds six pages. Pages 0 and 1 take 20 "ee" names each and page 2 takes the rest up to
		// visibleEEs.length, each with a delete key added. subList throws if there are fewer than
		// 40 names.
		reslist = getExpressionRes();
		// 表情列表
		List<View> views = new ArrayList<View>();

		// rlist is reused between pages, which is sound only because getGridChildView copies it
		// before clearing.
		List<String> rlist = new ArrayList<String>();
		rlist.addAll(reslist.subList(0, 20));
		rlist.add("delete_expression");
		View gv = getGridChildView(rlist, R.layout.expression_gridview);
		views.add(gv);

		rlist.clear();
		rlist.addAll(reslist.subList(20, 40));
		rlist.add("delete_expression");
		gv = getGridChildView(rlist, R.layout.expression_gridview);
		views.add(gv);

		rlist.clear();
		rlist.addAll(reslist.subList(40, SmileUtils.visibleEEs.length));
		rlist.add("delete_expression");
		gv = getGridChildView(rlist, R.layout.expression_gridview);
		views.add(gv);

		// Names white_bear_1 to white_bear_24, split into three sticker pages of 8 each with no
		// delete key.
		reslist = getExpressionRes("white_bear", 24);
		gv = getGridChildView(reslist.subList(0, 8),
				R.layout.expression_gridview2);
		views.add(gv);
		gv = getGridChildView(reslist.subList(8, 16),
				R.layout.expression_gridview2);
		views.add(gv);
		gv = getGridChildView(reslist.subList(16, 24),
				R.layout.expression_gridview2);
		views.add(gv);

		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));

		// Registers the page-change listener and tab clicks, then draws the first three dots.
		pagerDot = new ViewPagerDot(expressionViewpager);

		pagerDot.initDot(3);
	}

	/**
	 * 用给定的表情列表生成一页表情Grid
	 */
	private View getGridChildView(List<String> listX, int gridViewRes) {
		// Inflates one page layout and binds its gridview to an ExpressionAdapter over a private
		// copy of the names, so later changes to the caller's list or sublist do not reach the
		// grid.
		View view = View.inflate(activity, gridViewRes, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		list.addAll(listX);

		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(
				activity, 1, list);

		gv.setAdapter(expressionAdapter);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = (String) expressionAdapter.getItem(position);
				try {
					// 文字输入框可见时，才可输入表情
					if (View.VISIBLE == buttonSetModeKeyboard.getVisibility()) {
						// 按住说话可见，不让输入表情
						return;
					}

					if (!"delete_expression".equals(filename)) { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						if (filename.startsWith("ee_")) { // 表情种类是ee
							Class<?> clz = Class
									.forName("com.pellaro.aoao.utils.SmileUtils");
							Field field = clz.getField(filename);

							mEditTextContent.append(SmileUtils.getSmiledText(
									activity, (String) field.get(null)));
						} else { // 表情种类非ee
							// Other names split at the last underscore, e.g. "white_bear_7" gives
							// group "white_bear" and code "7", and are sent at once as a sticker.
							int index = filename.lastIndexOf("_");
							String group = filename.substring(0, index);
							String code = filename.substring(index + 1);
							outputListener.onSendSticker(group, code);
						}
					} else { // 删除文字或者表情
						// Delete works backward from the cursor. If the text before it has a '['
						// and the span from there to the cursor is a SmileUtils key, the whole
						// span goes; for example, with "ab[k]" and "[k]" a key, chars 2 to 5 are
						// removed. Otherwise one char is removed, and a cursor at 0 removes
						// nothing.
						if (!TextUtils.isEmpty(mEditTextContent.getText())) {

							int selectionStart = mEditTextContent
									.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = mEditTextContent.getText()
										.toString();
								String tempStr = body.substring(0,
										selectionStart);
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i,
											selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										mEditTextContent.getEditableText()
												.delete(i, selectionStart);
									else
										mEditTextContent.getEditableText()
												.delete(selectionStart - 1,
														selectionStart);
								} else {
									mEditTextContent.getEditableText().delete(
											selectionStart - 1,
											selectionStart);
								}
							}
						}
					}
				} catch (Exception e) {
				}

			}
		});
		return view;
	}

	/**
	 * 获取表情文件名列表
	 * 
	 * @return
	 */
	public static List<String> getExpressionRes() {
		// Returns "ee_" plus each visibleEEs entry, in array order.
		String filename;
		String tag = "ee";
		List<String> reslist = new ArrayList<String>();
		for (int x = 0; x < SmileUtils.visibleEEs.length; ++x) {
			filename = tag + "_" + SmileUtils.visibleEEs[x];
			reslist.add(filename);
		}
		return reslist;
	}

	/**
	 * Returns tag_1 through tag_getSum, numbered from 1; a getSum of 0 or less gives an empty
	 * list.
	 */
	public List<String> getExpressionRes(String tag, int getSum) {
		String filename;
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; ++x) {
			filename = tag + "_" + x;
			reslist.add(filename);
		}
		return reslist;
	}

	/**
	 * Resource, string and context lookups delegate to the host activity.
	 */
	private Resources getResources() {
		return activity.getResources();
	}

	private String getString(int id) {
		return activity.getString(id);
	}

	private Context getApplicationContext() {
		return activity.getApplicationContext();
	}
}
