/*
 * Renders one chat row for a text, sticker or voice message, placing messages from others on the
 * left and the user's own on the right. A list adapter calls resetViewAttr, resetStickerAttr or
 * resetVoiceAttr for each bind. Each of them first runs initView, which caches the child views on
 * its first call and then sets gravity, avatar and send status on every call. Each then shows only
 * the views its message type needs. Avatars, click handlers and the adapter used for voice
 * playback come from ChatActivity statics when the context is a ChatActivity, and otherwise from
 * MsgContrler or MainActivity.msgContrler.
 */
package com.pellaro.aoao.element;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Spannable;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.pellaro.aoao.ActivityResultCode;
import com.pellaro.aoao.GValue;
import com.pellaro.aoao.R;
import com.pellaro.aoao.activity.ChatActivity;
import com.pellaro.aoao.activity.MainActivity;
import com.pellaro.aoao.activity.MenuActivity;
import com.pellaro.aoao.activity.UserInfoActivity;
import com.pellaro.aoao.adapter.ExpressionAdapter;
import com.pellaro.aoao.contrler.MsgContrler;
import com.pellaro.aoao.utils.ImageUtil;
import com.pellaro.aoao.utils.SystemUtils;

public class MsgViewTxt extends LinearLayout
{
	
	private Context	ctx;
	private static final String TAG = "DM_MsgViewTxt";
	/**
	 * Looked up lazily by getImageView and kept once found.
	 */
	ImageView imageView = null; 

	TextView textViewLeft = null, textViewRight = null;
	
	TextView dateViewLeft,dateViewRight;
	/**
	 * Set by initView on every bind: true for messages from others. setText reads it to pick the
	 * side.
	 */
	public boolean isLeft = true;
	
	ImageView msgViewVoiceLeft, msgViewVoiceRight;
	private View msgViewVoiceIdLeft, msgViewVoiceIdRight;
	TextView msgViewVioceSizeLeft, msgViewVioceSizeRight;
	ImageView msgViewStickerLeft, msgViewStickerRight;
	private View leftCntView, rightCntView;                            //区分左、右container
	
	private View msgViewTextSendingBar, msgViewTextFailSend;

	/**
	 * Of the three constructors, only this one inflates el_msg_view_txt; the two-argument one
	 * reaches it through this(...).
	 */
	public MsgViewTxt(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		ctx = context;
		inflateView(context);
	}

	public MsgViewTxt(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
		ctx = context;
	}
	
	public MsgViewTxt(Context context)
	{
		super(context);
		ctx = context;
	}

	/**
	 * Looks the avatar view up once and caches it. If the id is not found, it logs and returns
	 * null.
	 */
	public ImageView getImageView()
	{
		if( imageView == null ){
			imageView= (ImageView) findViewById(R.id.msgViewTxtImgView);
		}
		
		if( imageView == null ){
			Log.v(TAG, "MsgViewNull...");
		}
		return imageView;
	}

	private void inflateView(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.el_msg_view_txt, this, true);
	}

	/**
	 * Voice bubble width bounds, filled on the first initView from GValue.getSW with 0.5 and 0.06.
	 * resetVoiceAttr relies on initView having run before it uses them.
	 */
	private int maxVoiceViewWidth = 0, minVoiceViewWidth = 0;
	private void initView(boolean isFromMe, EMMessage message)
	{
		if( textViewLeft == null ){		//表示是第一次生成对应的View
			maxVoiceViewWidth = GValue.getSW(0.5);
			minVoiceViewWidth = GValue.getSW(0.06);
			leftCntView = findViewById(R.id.msgViewTxtLeftCnt);
			rightCntView = findViewById(R.id.msgViewTxtRightCnt);
			// Field names and view ids cross over: the *Left date and text fields hold the
			// ...Right views. A message from someone else (isLeft) is therefore written into the
			// right-id container, which setText shows for it.
			dateViewLeft = (TextView)findViewById(R.id.msgViewTxtDateRight);
			dateViewRight = (TextView)findViewById(R.id.msgViewTxtDateLeft);
			textViewLeft = (TextView) findViewById(R.id.msgViewTxtTextViewRight);
			textViewRight = (TextView) findViewById(R.id.msgViewTxtTextViewLeft);
			msgViewVoiceIdRight = findViewById(R.id.msgViewVoiceIdRight);
			msgViewVoiceIdLeft = findViewById(R.id.msgViewVoiceIdLeft);
			msgViewVioceSizeRight = (TextView) findViewById(R.id.msgViewVioceSizeRight);
			msgViewVioceSizeLeft = (TextView) findViewById(R.id.msgViewVioceSizeLeft);
			msgViewVoiceLeft = (ImageView) findViewById(R.id.msgViewVoiceLeft);
			msgViewVoiceRight= (ImageView) findViewById(R.id.msgViewVoiceRight);
			msgViewStickerLeft = (ImageView) findViewById(R.id.msgViewStickerLeft);
			msgViewStickerRight = (ImageView) findViewById(R.id.msgViewStickerRight);
			msgViewTextSendingBar = findViewById(R.id.msgViewTextSendingBar);
			msgViewTextFailSend = findViewById(R.id.msgViewTextFailSend);
			// Text bubbles are kept between 12% and 70% of GValue.getSW(). For a value of 1080 px
			// that is 129 to 756 px.
			int maxWidth = (int) (GValue.getSW()*0.7), minWidth =(int) (GValue.getSW()*0.12);
			textViewLeft.setMaxWidth(maxWidth);
			textViewRight.setMaxWidth(maxWidth);
			textViewLeft.setMinWidth(minWidth);
			textViewRight.setMinWidth(minWidth);

			textViewLeft.setAutoLinkMask(Linkify.WEB_URLS);
			textViewRight.setAutoLinkMask(Linkify.WEB_URLS);
		}
		isLeft = !isFromMe;		//左边显示别人，右边显示自己
		
		// The cast requires this view to carry FrameLayout.LayoutParams. Both branches use 20 px
		// top and bottom margins and differ only in gravity.
		FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) getLayoutParams();
		if( isLeft ){
			lp2.gravity = Gravity.LEFT;
			lp2.setMargins(0, 20, 0, 20);
		}else{
			lp2.gravity = Gravity.RIGHT;
			lp2.setMargins(0, 20, 0, 20);
		}
		setLayoutParams(lp2);
		
		// Both status views are hidden first because the row is rebound for each message. Only an
		// own message that is in progress or failed shows one of them again.
		msgViewTextSendingBar.setVisibility(View.GONE);
		msgViewTextFailSend.setVisibility(View.GONE);
		if( isFromMe ){
			// Own avatar: the bitmap comes from the ChatActivity or MsgContrler static, and a tap
			// opens UserInfoActivity through clickListener2.
			getImageView().setImageBitmap(isInChatActivity() ? ChatActivity.myTxBitmap : MsgContrler.myTxBitmap);
			getImageView().setOnClickListener(clickListener2);
			
			if( message.status == EMMessage.Status.INPROGRESS ){
				msgViewTextSendingBar.setVisibility(View.VISIBLE);
			}else if( message.status == EMMessage.Status.FAIL ){
				msgViewTextFailSend.setVisibility(View.VISIBLE);
			}
			
		}else{
			// For others' avatars on API 14 and above, the image view is switched to software
			// rendering before its image is set.
			if (SystemUtils.getSystemVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				getImageView().setLayerType(View.LAYER_TYPE_SOFTWARE,null);
			}
			
			Bitmap userTxBitmapBlur = isInChatActivity() ? ChatActivity.userTxBitmapBlur : MsgContrler.userTxBitmapBlur;
			// Without a cached blurred bitmap, ImageUtil.displayImage loads the avatar of
			// currentUser, taken from ChatActivity or from MainActivity.msgContrler.
			if (userTxBitmapBlur == null) {
				ImageUtil.displayImage(getImageView(), isInChatActivity() ? ChatActivity.currentUser : MainActivity.msgContrler.currentUser, 20);
			} else {
				getImageView().setImageBitmap(userTxBitmapBlur);
			}
			getImageView().setOnClickListener(clickListener);
		}
	}
	/**
	 * Needs a prior initView, since it reads isLeft and the cached views. It shows one text
	 * container, writes the span and date into it, and toggles msgViewVoiceLeft/Right so that one
	 * of them is visible.
	 */
	public void setText(Spannable span, String dateStr)
	{
		if( isLeft ){
			msgViewVoiceLeft.setVisibility(View.GONE);
			msgViewVoiceRight.setVisibility(View.VISIBLE);
			rightCntView.setVisibility(View.VISIBLE);
			leftCntView.setVisibility(View.GONE);
			
			textViewLeft.setText(span, TextView.BufferType.SPANNABLE);
			dateViewLeft.setText(dateStr);
		}else{
			msgViewVoiceLeft.setVisibility(View.VISIBLE);
			msgViewVoiceRight.setVisibility(View.GONE);
			leftCntView.setVisibility(View.VISIBLE);
			rightCntView.setVisibility(View.GONE);
			textViewRight.setText(span, TextView.BufferType.SPANNABLE);
			dateViewRight.setText(dateStr);
		}
	}
	public void resetViewAttr(boolean isFromMe, Spannable span, String dateStr, final int position, EMMessage message)
	{
		initView(isFromMe, message);
		setText(span,dateStr);
		
		// Voice-duration and sticker views are hidden because the same row may have shown another
		// message type before.
		msgViewVoiceIdRight.setVisibility(View.GONE);
		msgViewVoiceIdLeft.setVisibility(View.GONE);		
		msgViewStickerLeft.setVisibility(View.GONE);		
		msgViewStickerRight.setVisibility(View.GONE);
		
		// Taps do nothing on text rows; this removes a play listener left by an earlier voice
		// binding.
		setOnClickListener( null );
		// A long press opens MenuActivity for a result, passing the row position and the TXT type
		// ordinal. ctx must be an Activity for the cast, and returning true consumes the press.
		OnLongClickListener ll = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				Activity activity = (Activity) ctx;
				activity.startActivityForResult(new Intent(activity, MenuActivity.class)
					.putExtra("position", position).putExtra("type", EMMessage.Type.TXT.ordinal())
				, ActivityResultCode.MSG_CONTEXT_MENU_OPEN);
				return true;
			}
		};
		setOnLongClickListener( ll );
	}
	
	/**
	 * Hides the text containers and voice-duration views and clears both click handlers, then
	 * shows the sticker on the side that matches the sender.
	 */
	public void resetStickerAttr(boolean isFromMe, EMMessage message)
	{
		initView( isFromMe, message );
		
		msgViewVoiceIdRight.setVisibility(View.GONE);
		msgViewVoiceIdLeft.setVisibility(View.GONE);		
		
		rightCntView.setVisibility(View.GONE);
		leftCntView.setVisibility(View.GONE);
		
		setOnClickListener(null);
		setOnLongClickListener(null);
		// The resource comes from the message's stickerName and numeric stickerCode attributes. If
		// the code is not an integer or the lookup throws, the error is logged and resId stays 0.
		int resId = 0;
		try{
			int code = Integer.parseInt(message.getStringAttribute("stickerCode"));
			resId = ExpressionAdapter.getStickerResId(ctx, message.getStringAttribute("stickerName"),code);
		}catch(Exception e){
			Log.e("DM_TMP", e.getMessage());
		}
		// Unlike text rows, an own sticker goes into msgViewStickerLeft and another user's into
		// msgViewStickerRight.
		if( isFromMe ){
			msgViewStickerLeft.setVisibility(View.VISIBLE);		
			msgViewStickerRight.setVisibility(View.GONE);
			msgViewStickerLeft.setImageResource( resId );
		}else{
			msgViewStickerLeft.setVisibility(View.GONE);		
			msgViewStickerRight.setVisibility(View.VISIBLE);
			msgViewStickerRight.setImageResource( resId );
		}
	}
	public void resetVoiceAttr(boolean isFromMe, EMMessage message, String dateStr)
	{		
		initView(isFromMe, message);
		
		// Expects a VoiceMessageBody; the cast fails for other body types.
		VoiceMessageBody vbody = (VoiceMessageBody)message.getBody();
		int length = vbody.getLength();
		// Width grows linearly with length up to 15, then is raised to at least minVoiceViewWidth.
		// Multiplying before dividing by 15 stops the integer result from truncating to 0. With
		// maxVoiceViewWidth 540: length 6 gives 6*540/15 = 216, length 20 is capped at 15 and
		// gives 540, and length 0 gives the minimum.
		int w = length>15?15:length;
		w = w * maxVoiceViewWidth/15;       
		if( w < minVoiceViewWidth ){
			w = minVoiceViewWidth;
		}
		
		// Own voice messages use the Left icon and size views, others' messages the Right ones.
		// The size label shows the raw length followed by two apostrophes and takes width w.
		ImageView visibleView = null;
		if( isFromMe ){
			visibleView = msgViewVoiceLeft;		//设置语音显示左侧
			msgViewVoiceRight.setVisibility(View.GONE);
			msgViewVoiceIdRight.setVisibility(View.GONE);
			msgViewVoiceIdLeft.setVisibility(View.VISIBLE);
			
			msgViewVioceSizeRight.setVisibility(View.GONE);
			msgViewVioceSizeLeft.setVisibility(View.VISIBLE);
			msgViewVioceSizeLeft.setText(length+"''");
			
			msgViewVioceSizeLeft.setWidth(w);
		}else{
			visibleView = msgViewVoiceRight;
			msgViewVoiceLeft.setVisibility(View.GONE);
			msgViewVoiceIdRight.setVisibility(View.VISIBLE);
			msgViewVoiceIdLeft.setVisibility(View.GONE);
			
			msgViewVioceSizeLeft.setVisibility(View.GONE);
			msgViewVioceSizeRight.setVisibility(View.VISIBLE);
			msgViewVioceSizeRight.setText(length+"''");
			msgViewVioceSizeRight.setWidth(w);
		}
		visibleView.setVisibility(View.VISIBLE);
		
		// A tap anywhere on the row plays the clip through VoicePlayClickListener, which gets the
		// visible icon and the adapter of the screen hosting the row. Text containers and stickers
		// are hidden afterwards.
		setOnClickListener( new VoicePlayClickListener(message, visibleView, null, isInChatActivity() ? ChatActivity.chatActivity.msgViewAdapter : MainActivity.msgContrler.msgViewAdapter, (Activity) ctx, "") );
		setOnLongClickListener(null);
		rightCntView.setVisibility(View.GONE);
		leftCntView.setVisibility(View.GONE);
		msgViewStickerLeft.setVisibility(View.GONE);		
		msgViewStickerRight.setVisibility(View.GONE);
	}
	
	/** The row shows in ChatActivity or in the home page's chat (MsgContrler), each with its own avatars and list. */
	private boolean isInChatActivity() {
		return ctx instanceof ChatActivity;
	}

	/**
	 * An avatar tap on others' messages shows the chat partner's info, through ChatActivity's
	 * static method or MainActivity.msgContrler.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (isInChatActivity())
				ChatActivity.showUsrInfo();
			else
				MainActivity.msgContrler.showUsrInfo();
		}
	};
	private OnClickListener clickListener2 = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			UserInfoActivity.open((Activity) ctx);
		}
	};
}
