/*
 * Renders a list of chat messages. Image messages use the row's image, caption, date and task-tag
 * views; text, sticker and voice messages are drawn by the MsgViewTxt control, and the image views
 * are hidden. A long press on an image opens MenuActivity for a result, carrying the row position.
 * The hosting activity must forward its onActivityResult here, where the result code selects
 * copying the text or saving the image to the gallery. Bitmaps come from the local file on a new
 * thread or from ImageUtil's remote loader. The path is kept in the ImageView tag so that a
 * recycled row ignores a late result.
 */
package com.pellaro.aoao.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.pellaro.aoao.ActivityResultCode;
import com.pellaro.aoao.G;
import com.pellaro.aoao.GValue;
import com.pellaro.aoao.R;
import com.pellaro.aoao.activity.BaseActivity;
import com.pellaro.aoao.activity.MenuActivity;
import com.pellaro.aoao.element.MsgViewTxt;
import com.pellaro.aoao.myapi.DmCallback;
import com.pellaro.aoao.utils.ImageUtil;
import com.pellaro.aoao.utils.SmileUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MsgViewAdapter extends BaseAdapter implements ListAdapter {
	private static final String TAG = "DM_MsgViewAdapter"; 
	public static final String IMAGE_DIR = "chat/image/";
	
	private List<EMMessage> msgList;
	private BaseActivity activity;
	
	public MsgViewAdapter(Context ctx, List<EMMessage> msgList){
		this.activity = (BaseActivity) ctx;
		this.msgList = msgList;
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		// Read before the view is prepared, because both the bind code and the click listeners
		// need it.
		final EMMessage msg = msgList.get(position);
		if (view == null) {
			try {
				holder = new ViewHolder();
				view = LayoutInflater.from(activity).inflate(R.layout.el_msg_view, null);
				holder.imageView = (ImageView) view.findViewById(R.id.msgViewImage);
				holder.yrqlTaskTagOfImg = (Button) view.findViewById(R.id.yrqlTaskTagOfImg);
				holder.textView = (TextView) view.findViewById(R.id.msgViewText);
				holder.textView.setAutoLinkMask(Linkify.WEB_URLS);//使页面上的网址可点击
				holder.dateText = (TextView) view.findViewById(R.id.msgViewDateText);
				holder.msgViewTxtCtl = (MsgViewTxt) view.findViewById(R.id.msgViewTxtCtl);
				view.setTag(holder);
	
				ViewGroup.LayoutParams LP = holder.imageView.getLayoutParams();
				// Width and height are set to the same GValue.getSW() value, so the image box is
				// square.
				LP.width = LP.height = GValue.getSW(); 
				holder.imageView.setLayoutParams(LP);
			} catch(Exception e){
				Log.e(TAG,"error:" + e.getMessage());
			}
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// A message counts as a task message when its "yrql_task" attribute is non-empty. A
		// missing attribute throws EaseMobException and is treated as false.
		boolean isYrqlTask;//一日情侣任务提示
		try {
			isYrqlTask = !TextUtils.isEmpty(msg.getStringAttribute("yrql_task"));
		} catch (EaseMobException e) {
			isYrqlTask = false;
		}
		String dateStr = getDateStr(msg.getMsgTime());
		
		// Compares the sender id with G.getHxId() to choose between the "我发于" and "TA发于" date
		// prefixes.
		final boolean is_from_me = msg.getFrom().equals(G.getHxId());
		if (msg.getType() == EMMessage.Type.IMAGE){
			holder.imageView.setVisibility(View.VISIBLE);
			holder.textView.setVisibility(View.VISIBLE);
			holder.dateText.setVisibility(View.VISIBLE);
			holder.msgViewTxtCtl.setVisibility(View.GONE);
			// Re-attached on every bind so the listener carries this row's current position.
			holder.imageView.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View arg0) {
					activity.startActivityForResult(
							new Intent(activity, MenuActivity.class)
							.putExtra("position", position)
							.putExtra("type", EMMessage.Type.IMAGE.ordinal())
						, ActivityResultCode.MSG_CONTEXT_MENU_OPEN);
					return true;
				}
			});
			// Final copy for the callback. The bitmap may arrive on a worker thread, so
			// setImageBitmap is posted to the UI thread.
			final ImageView imageView = holder.imageView;
			getBitmapFromImageMsg(msg, holder.imageView, new DmCallback(){
				@Override
				public void onSucc(final Object obj) {
					final Bitmap bm = (Bitmap)obj;
					activity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							imageView.setImageBitmap(bm);
						}
					});
				}
			});
			
			String text = "";
			try {
				text = msg.getStringAttribute("text");
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
			
			holder.dateText.setText((is_from_me?"我发于 ":"TA发于 ") + dateStr);
			holder.textView.setText(text);
			
			// The tag is explicitly hidden for non-task rows, because a recycled row may still
			// show an earlier task label.
			if(isYrqlTask){
				holder.yrqlTaskTagOfImg.setVisibility(View.VISIBLE);
				String taskText = "";
				try {
					taskText = msg.getStringAttribute("yrql_task_text");
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				holder.yrqlTaskTagOfImg.setText(taskText);
			}else{
				holder.yrqlTaskTagOfImg.setVisibility(View.GONE);
			}
		}
		else{
			// All image-row views are hidden for non-image messages, so a recycled image row shows
			// only the MsgViewTxt control.
			holder.yrqlTaskTagOfImg.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.GONE);
			holder.textView.setVisibility(View.GONE);
			holder.dateText.setVisibility(View.GONE);
			holder.msgViewTxtCtl.setVisibility(View.VISIBLE);
			
			if(msg.getType() == EMMessage.Type.TXT){
				// No "extendType" attribute (the exception is swallowed, leaving null) means plain
				// text with smiley spans; any value means a sticker.
				String extendType = null;
				try {
					extendType = msg.getStringAttribute("extendType");
				} catch (Exception e) {}
				
				if(extendType == null){
					TextMessageBody txtBody = (TextMessageBody) msg.getBody();
					Spannable span = SmileUtils.getSmiledText(activity, txtBody.getMessage());
					holder.msgViewTxtCtl.resetViewAttr(is_from_me, span, dateStr, position, msg);
				}else{
					holder.msgViewTxtCtl.resetStickerAttr(is_from_me, msg);
				}
			}else if(msg.getType() == EMMessage.Type.VOICE){
				holder.msgViewTxtCtl.resetVoiceAttr(is_from_me, msg, dateStr);
			}
		}
		return view;
	}

	/**
	 * Dispatches on resultCode, which MenuActivity sets to the chosen action. A missing "position"
	 * extra defaults to -1, and the guard then skips it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode){
		case ActivityResultCode.MSG_CONTEXT_MENU_COPY:{
			int position = data.getIntExtra("position", -1);
			if(position >= 0){
				EMMessage msg = msgList.get(position);
				if(msg != null){
					// Assumes the message at that position has a text body.
					TextMessageBody body = (TextMessageBody)msg.getBody();
					Log.v("DM_TMP",body.getMessage());
					ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE); 
					cmb.setText(body.getMessage());
				}
			}
		}break;
		// Masks the screen, loads the bitmap without an ImageView (so no tag check applies),
		// inserts it into MediaStore with an empty title and description, then asks the media
		// scanner to refresh.
		case ActivityResultCode.MSG_CONTEXT_MENU_SAVE:{
			int position = data.getIntExtra("position", -1);
			if(position >= 0){
				EMMessage msg = msgList.get(position);
				if(msg != null){
					activity.mask("正在保存图片....");
					getBitmapFromImageMsg(msg,null, new DmCallback(){
						@Override
						public void onSucc(Object obj) {
							Bitmap bmp = (Bitmap) obj;
							MediaStore.Images.Media.insertImage(activity.getContentResolver(),
									bmp,"","");

							// 最后通知图库更新
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								String[] paths = new String[]{ Environment.getExternalStorageDirectory().toString() };
								MediaScannerConnection.scanFile(activity, paths, null, null);
							} else {
								// 更新MediaStore数据库
								Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								String file = Environment.getExternalStorageDirectory().getPath();
								intent.setData(Uri.fromFile(new File(file)));
								Log.v( TAG, "file changed, send broadcast:" + intent.toString());
								activity.sendBroadcast(intent);
							}
							
							// onSucc may run off the UI thread, so unmask is posted to it.
							activity.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									activity.unmask();
								}
							});
							activity.toast("图片已保存到图库");
						}
						@Override
						public void onError(Object error) {
							activity.unmask();
							activity.toast("图片保存失败");
						}});
				}
			}
		}break;
		default:break;
		}
	}
	
	class ViewHolder {
		TextView textView;
		TextView dateText;
		ImageView imageView;
		MsgViewTxt msgViewTxtCtl;
		Button yrqlTaskTagOfImg;
	}
	/**
	 * Compares the time with today's midnight. Later today gives "上午"/"下午" plus 24-hour time, e.g.
	 * 14:05 becomes "下午14:05". From yesterday's midnight up to today's gives "昨天09:07". Anything
	 * older gives the "MM-dd" pattern. Because before() is strict, a message exactly at today's
	 * midnight shows as "昨天00:00".
	 */
	private String getDateStr(long millisecond){
		String dateStr = "";
		Date date = new Date(millisecond);
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);//钟头置0
		calendar.set(Calendar.MINUTE, 0);//分钟置0
		calendar.set(Calendar.SECOND, 0);//秒置0
		calendar.set(Calendar.MILLISECOND, 0);//毫秒置0
		
		Date dateStart = calendar.getTime();
		if(dateStart.before(date)){
			dateStr += (date.getHours() < 12 ? "上午" : "下午") + getNumStr(date.getHours()) + ":" + getNumStr(date.getMinutes());
		}else{
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			Date dBefore = calendar.getTime();
			if(dBefore.before(date)){
				dateStr += "昨天" + getNumStr(date.getHours()) + ":" + getNumStr(date.getMinutes());
			}else{
				DateFormat df = new SimpleDateFormat("MM-dd");
				dateStr = df.format(date);
			}
		}
		return dateStr;
	}
	/**
	 * Left-pads one-digit numbers: 7 becomes "07", while 12 stays "12".
	 */
	private String getNumStr(int num){
		String nS = num + "";
		if(nS.length() == 1)
			nS = "0" + nS;
		return nS;
	}
	/**
	 * If the local file exists, the path is tagged and the file is decoded on a new thread,
	 * delivering only while the tag still matches. Otherwise the remote URL is tagged and loaded
	 * through ImageUtil, with failures reported to cb.onError. Only the remote path calls onError.
	 * With a null imageView, every result is delivered.
	 */
	private void getBitmapFromImageMsg(final EMMessage msg, final ImageView imageView, final DmCallback cb){
		ImageMessageBody imgBody = (ImageMessageBody) msg.getBody();
		final String remotePath = imgBody.getRemoteUrl();
		final String filePath = imgBody.getLocalUrl();
		File file = new File(filePath);
		if(file.exists()){
			if(imageView != null)
				imageView.setTag(filePath);
			new Thread(new Runnable(){
				@Override
				public void run() {
					if(imageView != null){
						// The tag is checked before decoding, so a row that has since been rebound
						// to another message skips the work.
						if(filePath.equals(imageView.getTag())){
							cb.onSucc(ImageUtil.getBitmapFromLocal(filePath));
						}
					}else{
						cb.onSucc(ImageUtil.getBitmapFromLocal(filePath));
					}
				}}).start();
		}else{
			if(imageView != null)
				imageView.setTag(remotePath);
			ImageUtil.loadBitmapImage(remotePath, new ImageLoadingListener(){

				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					
				}
	
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					cb.onError(arg2);
				}
	
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
					if(imageView != null){
						if(remotePath.equals(imageView.getTag())){
							cb.onSucc(bitmap);
						}
					}else{
						cb.onSucc(bitmap);
					}
				}
	
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					
				}
			});
		}
	}
}
