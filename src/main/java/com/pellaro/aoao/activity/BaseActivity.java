/*
 * Base screen class offering shared helpers: string preferences, including values that expire at
 * the end of the day; a loading mask; toasts that skip repeats; keyboard control; dialog builders;
 * and a photo picker that chains camera or gallery, then a crop, then a callback. The picker works
 * across calls: showChoosePhoto stores the callback, startPhotoZoom stores the crop output file,
 * and onActivityResult routes each request code to the next step until handledChoosePhoto hands
 * the file over. Subclasses must call super.onCreate before using mask, because that is where the
 * progress dialog is built.
 */
package com.pellaro.aoao.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.pellaro.aoao.ActivityResultCode;
import com.pellaro.aoao.R;
import com.pellaro.aoao.element.dialog.CustomDialog;
import com.pellaro.aoao.element.dialog.IosDialog;
import com.pellaro.aoao.element.dialog.OnSheetMyItemClickListner;
import com.pellaro.aoao.element.dialog.SheetItem;
import com.pellaro.aoao.myapi.DmCallback;
import com.pellaro.aoao.utils.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BaseActivity extends Activity {
	
	private final static String TAG = "DM_BaseActivity";
	/**
	 * Fixed camera output name on external storage; the capture intent and the camera result
	 * branch must both use it to find the same photo.
	 */
	private final static String IMAGE_FILE_NAME = "faceImage.jpg";
	/**
	 * Static, so duplicate suppression is shared by every activity built on this class, not kept
	 * per screen.
	 */
	private static String lastToastMsg = null;
	private ProgressDialog masker;
	private CustomDialog confirmDialog;
	
	private InputMethodManager inputMethodManager;
	private ChoosePhotoCallback choosePhotoCallback;
	/**
	 * Crop destination set by startPhotoZoom and consumed and cleared by handledChoosePhoto.
	 */
	private File tmpFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		masker = new ProgressDialog(this);
		masker.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Reads from the private "AOAO" preferences file and turns a missing key into "", so callers
	 * never see null.
	 */
	public String getAttr(String key) {
		SharedPreferences sp = this.getSharedPreferences("AOAO", MODE_PRIVATE);
		String rsl = sp.getString(key, null);
		if (rsl == null)
			rsl = "";
		return rsl;
	}
	
	public void setAttr(String key, String value) {
		SharedPreferences sp = this.getSharedPreferences("AOAO", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning, so a getAttr right after sees the new
		// value.
		editor.commit();
	}
	
	public String getAttrToday(String key) {
		// The stored value is expected to begin with the 10-character date written by
		// setAttrToday.
		String value = getAttr(key);
		if (!TextUtils.isEmpty(value)) {
			String date = value.substring(0, 10);
			if (!SystemUtils.getSysDate().equals(date)) {
				// Putting null removes the key, so a value from an earlier day is deleted on first
				// read and later reads return "" directly.
				setAttr(key, null);
				value = "";
			} else {
				// Skips the 10-character date prefix, so "2020-01-01abc" reads back as "abc".
				value = value.substring(10);
			}
		}
		return value;
	}
	
	public void setAttrToday(String key, String value) {
		// Prefixes the current system date so getAttrToday can tell whether the value was written
		// today.
		setAttr(key, SystemUtils.getSysDate() + value);
	}
	
	public void mask(final String msg) {
		// Posted to the UI thread so background callers can show the mask.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				masker.setMessage(msg);
				masker.show();
			}
		});
	}
	
	public void unmask() {
		// Unlike mask, this dismisses on the calling thread.
		masker.dismiss();
	}
	
	public static void btnVoice() {
		MainActivity.voice(MainActivity.myVoice.btnVoice);
	}
	
	public void toast(final String msg) {
		toast(msg, Toast.LENGTH_LONG);
	}
	
	public void toast(final String msg, final int time) {
		// A message equal to the one most recently shown is dropped until lastToastMsg is cleared.
		if (!msg.equals(lastToastMsg)) {
			lastToastMsg = msg;
			final Activity activity = this;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast t = Toast.makeText(activity, msg, time);
					t.show();
					// Only the newest message schedules a reset; if another message replaced it
					// before this ran, that message's own reset clears the field.
					if (msg.equals(lastToastMsg)) {
						// The Handler is created inside the UI runnable so it binds to the main
						// looper; the delay is 100 * 40 = 4000 ms, after which the same text can
						// be toasted again.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								lastToastMsg = null;
							}
						}, 100 * 40);
					}
				}
			});
		}
	}
	
	public InputMethodManager getInputMethodManager() {
		// Looked up lazily once and then cached for the life of the activity.
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		return inputMethodManager;
	}
	
	public void toggleSoftInput(EditText editText) {
		InputMethodManager imm = getInputMethodManager();
		// Focusing first makes the toggled keyboard attach to this field.
		if (!editText.isFocused()) {
			editText.requestFocus();
		}
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public void hideKeyboard() {
		// Does nothing when the window is set to keep the keyboard hidden, or when no view has
		// focus to supply a window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				InputMethodManager imm = getInputMethodManager();
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	public void alert(final String msg) {
		// Hops to the UI thread and uses the fixed prompt title with no positive listener.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alert("提示", msg, null);
			}
		});
	}
	
	public void alert(String title, String msg, DialogInterface.OnClickListener onPositive) {
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(this);
		ibuilder.setTitle(title);
		ibuilder.setPositiveButton(R.string.confirm, onPositive);
		ibuilder.setMessage(msg);
		ibuilder.create().show();
	}
	
	public void alert(View cntView) {
		alert(cntView, null);
	}
	
	public void alert(View cntView, DialogInterface.OnClickListener onPositive) {
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(this);
		ibuilder.setContentView(cntView);
		ibuilder.setPositiveButton(R.string.confirm, onPositive);
		ibuilder.create().show();
	}
	
	public void confirm(String msg,
			DialogInterface.OnClickListener onPositive,
			DialogInterface.OnClickListener onNegative) {
		// Fills in the default confirm and cancel button labels.
		confirm(msg, "确定", onPositive, "取消", onNegative);
	}
	
	public void confirm(String msg,
			String positiveTitle,
			DialogInterface.OnClickListener onPositive,
			String negativeTitle,
			DialogInterface.OnClickListener onNegative) {
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(this);
		ibuilder.setMessage(msg);
		ibuilder.setTitle(R.string.prompt);
		ibuilder.setPositiveButton(positiveTitle, onPositive);
		ibuilder.setNegativeButton(negativeTitle, onNegative);
		// Kept so clearConfirmDialog can close it; a newer confirm overwrites the reference, so
		// only the latest can be cleared that way.
		confirmDialog = ibuilder.create();
		confirmDialog.show();
	}
	
	public CustomDialog confirm(View cntView,
			String positiveTitle,
			DialogInterface.OnClickListener onPositive,
			String negativeTitle,
			DialogInterface.OnClickListener onNegative) {
		return confirm(cntView, positiveTitle, onPositive, negativeTitle, onNegative, "提示");
	}
	
	public CustomDialog confirm(View cntView,
			String positiveTitle,
			DialogInterface.OnClickListener onPositive,
			String negativeTitle,
			DialogInterface.OnClickListener onNegative,
			String winTitle) {
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(this);
		ibuilder.setContentView(cntView);
		ibuilder.setTitle(winTitle);
		ibuilder.setPositiveButton(positiveTitle, onPositive);
		ibuilder.setNegativeButton(negativeTitle, onNegative);
		confirmDialog = ibuilder.create();
		confirmDialog.show();
		return confirmDialog;
	}
	
	public void prompt(String winTitle, String initValue, final DmCallback cb) {
		View editTextView = LayoutInflater.from(this)
				.inflate(R.layout.win_prompt_editext, null);
        final EditText editText = (EditText)editTextView.findViewById(R.id.elPromptEditext);
        editText.setText(initValue);
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(this);
		ibuilder.setContentView(editTextView);
		// A null title falls back to the prompt string resource.
		if (winTitle == null)
			ibuilder.setTitle(R.string.prompt);
		else
			ibuilder.setTitle(winTitle);
		ibuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons pass the field's current Editable, so cb must tell apply from
				// cancel by which method is called.
				cb.onSucc(editText.getText());
				dialog.dismiss();
			}
		});
		ibuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cb.onError(editText.getText());
				dialog.dismiss();
			}
		});
		ibuilder.create().show();
	}
	
	/** The capitalised names the earlier screens call; clearConfirmDialog closes the last confirm. */
	public void Toast(String msg) { toast(msg); }
	public void Mask(String msg) { mask(msg); }
	public void Unmask() { unmask(); }
	public void Alert(String msg) { alert(msg); }
	public void Alert(View cntView) { alert(cntView); }
	public void Prompt(String winTitle, String initValue, DmCallback cb) { prompt(winTitle, initValue, cb); }
	public void Confirm(String msg, DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
		confirm(msg, onPositive, onNegative);
	}
	public CustomDialog Confirm(View cntView, String positiveTitle, DialogInterface.OnClickListener onPositive,
			String negativeTitle, DialogInterface.OnClickListener onNegative, String winTitle) {
		return confirm(cntView, positiveTitle, onPositive, negativeTitle, onNegative, winTitle);
	}
	public void clearConfirmDialog() {
		if (confirmDialog != null)
			confirmDialog.dismiss();
	}

	public void listSheetItems(final String[] items, final DmCallback cb) {
		IosDialog iosDialog = new IosDialog(this);
		ArrayList<SheetItem> listSheetItems = new ArrayList<SheetItem>();
		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			// Each item's array index is used as its sheet id, so the click handler can map which
			// straight back to items.
			listSheetItems.add(new SheetItem(item, i));
		}
		iosDialog.setSheetItems(listSheetItems, new OnSheetMyItemClickListner() {
			@Override
			public void onClickItem(int which) {
				cb.onSucc(items[which]);
			}
		});
		iosDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled step only logs; the stored callback and tmpFile stay set and are replaced by
		// the next showChoosePhoto or crop.
		if (resultCode == Activity.RESULT_CANCELED)
			Log.e(TAG, "activity rsl cancel");
		else {
			// Request codes: a gallery pick and a camera capture both go on to cropping, then
			// comes the crop result.
			switch (requestCode) {
			case ActivityResultCode.MAIN_CHOOSE_PIC_ZOOM:
				// The gallery result carries the picked image's uri in data, which becomes the
				// crop input.
				startPhotoZoom(data.getData());
				break;
			case ActivityResultCode.MAIN_CHOOSE_PIC_HANDLED:
				// The crop wrote to tmpFile, so no data from the intent is read here.
				handledChoosePhoto();
				break;
			case ActivityResultCode.MAIN_CAMERA_PIC_ZOOM:
				String status = Environment.getExternalStorageState();  
				// The camera wrote to the fixed IMAGE_FILE_NAME path, so the photo is reopened
				// from there rather than from data.
				if (status.equals(Environment.MEDIA_MOUNTED)) {  
					File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {  
					toast("未找到存储卡，无法存储照片！");
				}
				break;
			}
		}
		// Always forwarded, so subclasses that override this still receive every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * onS receives the cropped image file.
	 */
	public interface ChoosePhotoCallback {
		void onS(File file);
		void onE();
	}
	
	public void showChoosePhoto(ChoosePhotoCallback cb) {
		// Stored here and invoked later from handledChoosePhoto, after the camera or gallery step
		// and the crop have returned.
		choosePhotoCallback = cb;
		IosDialog iosDialog = new IosDialog(this);
		ArrayList<SheetItem> listSheetItems = new ArrayList<SheetItem>();
		listSheetItems.add(new SheetItem("拍照", 1));
		listSheetItems.add(new SheetItem("从相册中选取", 2));
		iosDialog.setSheetItems(listSheetItems, new OnSheetMyItemClickListner() {
			@Override
			public void onClickItem(int which) {
				switch (which) {
				// Ids 1 and 2 match the SheetItem ids given to the two entries just above.
				case 1:
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// Without mounted storage no output location is given, yet the result for
						// the camera capture still expects the file.
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
										IMAGE_FILE_NAME)));
					}
					startActivityForResult(intentFromCapture, ActivityResultCode.MAIN_CAMERA_PIC_ZOOM);
					break;
				case 2:
					Intent choosePictureIntent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(choosePictureIntent, ActivityResultCode.MAIN_CHOOSE_PIC_ZOOM);
					break;
				}
			}
		});
		iosDialog.show();
	}
	
	public void startPhotoZoom(Uri uri) {
        // A null uri is only logged; the crop intent is still built and sent.
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }
        
        String sdCard = Environment.getExternalStorageDirectory().getPath();
        
        // Crop output goes into an "AoAo" folder at the root of external storage, created on first
        // use.
        String dirFilePath = sdCard + File.separator + "AoAo";
        File dirFile = new File(dirFilePath);
        if (!dirFile.exists()) {
        	dirFile.mkdir();
        }
        
        try {
			// A new uniquely named file is made per crop, so repeated picks do not overwrite each
			// other's results.
			tmpFile = File.createTempFile("aoao", "", dirFile);
			Uri imageUri = Uri.fromFile(tmpFile);
	        
	        Intent intent = new Intent("com.android.camera.action.CROP");
	        intent.setDataAndType(uri, "image/*");
	        // crop为true是设置在开启的intent中设置显示的view可以剪裁
	        intent.putExtra("crop", "true");

	        // aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
	        intent.putExtra("aspectX", 1);
	        intent.putExtra("aspectY", 1);

	        // 这里设置的是剪裁图片的宽高
	        intent.putExtra("outputX", 320);
	        intent.putExtra("outputY", 320);

	        // return-data为true时，会直接返回bitmap数据，但是在不同的手机上有不同的数据大小限制
	        // 为了适配所有设备，设置这里为false，return-data为false时要设置下面设置输出地址 output，也就是输出图片的地址
	        intent.putExtra("scale", true);
	        intent.putExtra("return-data", false);

	        intent.putExtra("output", imageUri);
	        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	        intent.putExtra("noFaceDetection", true);
	        // The crop result returns under MAIN_CHOOSE_PIC_HANDLED, which onActivityResult sends
	        // to handledChoosePhoto.
	        startActivityForResult(intent, ActivityResultCode.MAIN_CHOOSE_PIC_HANDLED);
		} catch (IOException e) {
			// If the temp file cannot be created, no crop starts and the stored callback is never
			// called.
			e.printStackTrace();
		}
    }
	
	public void handledChoosePhoto() {
		// Runs only when both a pending callback and a crop file exist; clearing both afterwards
		// means one pick delivers the file at most once.
		if (choosePhotoCallback != null
				&& tmpFile != null) {
			choosePhotoCallback.onS(tmpFile);
			choosePhotoCallback = null;
			tmpFile = null;
		}
	}
	
}
