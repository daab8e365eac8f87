/*
 * Settings screen: shows the installed version next to the server version read from the
 * "sysServerVersionName2" attribute, plus three on/off toggles and a logout button, all served by
 * one click listener. Each toggle flips a static flag in MainActivity, stores the new state as "Y"
 * or "N" under its AttrKeys key, and repaints the button. The version button offers an update only
 * when the two version strings differ. Logout asks for confirmation and then calls
 * Core.mainActivity.Logout().
 */
package com.pellaro.aoao.activity;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pellaro.aoao.AttrKeys;
import com.pellaro.aoao.Core;
import com.pellaro.aoao.R;
import com.pellaro.aoao.utils.UpdateManager;

public class SetupActivity extends BaseActivity{
	
	private String myVerName;
	private String sysVerName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
		TextView view = (TextView) findViewById(R.id.setupMyVersion);
		myVerName = getVersion();
		view.setText(myVerName);
		sysVerName = getAttr("sysServerVersionName2");
		Button btnVersion = (Button) findViewById(R.id.setupUpdateBtn);
		btnVersion.setText(sysVerName);
		btnVersion.setOnClickListener(onSetupBtnClick);
		Button btnVoice = (Button) findViewById(R.id.setupVoice); //系统消息是否有提示音
		Button btnVoiceBtn = (Button) findViewById(R.id.setupVoiceBtn); //按钮是否有提示音
		Button btnVibrate = (Button) findViewById(R.id.setupVibrate); //是否震动
		btnVoice.setOnClickListener(onSetupBtnClick);
		btnVibrate.setOnClickListener(onSetupBtnClick);
		btnVoiceBtn.setOnClickListener(onSetupBtnClick);
		
		View logoutBtn = findViewById(R.id.setupLogoutBtn);
		logoutBtn.setOnClickListener(onSetupBtnClick);
		
		setSetupBtnStatus(btnVoice, !"N".equals(getAttr(AttrKeys.SYS_SET_UP_VOICE))); //默认是打开的
		setSetupBtnStatus(btnVoiceBtn, !"N".equals(getAttr(AttrKeys.SYS_SET_UP_VOICE_BTN))); //默认是打开的
		// Vibration starts off: only a stored "Y" turns it on, unlike the two sound toggles, where
		// anything other than "N" counts as on.
		setSetupBtnStatus(btnVibrate, "Y".equals(getAttr(AttrKeys.SYS_SET_UP_VIBRATE)));
	}
	
	/**
	 * Background and label are chosen from the same flag, so a button's look always matches the
	 * state passed in.
	 */
	private void setSetupBtnStatus(Button btn, boolean isOn){
		btn.setBackgroundResource(isOn ? R.drawable.el_tag_btn_on :R.drawable.el_tag_btn_off);
		btn.setText(isOn ? "已开启" : "已关闭");
	}
	
	private View.OnClickListener onSetupBtnClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Button btn = (Button)v;
			// Called before the switch, so it runs for every button on this screen, including
			// update and logout.
			btnVoice();
			String key = null;
			boolean isOn = false;
			switch(btn.getId()){
			case R.id.setupVoice:
				key = AttrKeys.SYS_SET_UP_VOICE;
				// The new state is the inverse of MainActivity's shared flag, not of the stored
				// attribute or the button label. The flag is updated here, and the new state is
				// then saved below.
				isOn = !MainActivity.isVoiceSetupOn;
				MainActivity.isVoiceSetupOn = isOn;
				break;
			case R.id.setupVoiceBtn:
				key = AttrKeys.SYS_SET_UP_VOICE_BTN;
				isOn = !MainActivity.isVoiceBtnSetupOn;
				MainActivity.isVoiceBtnSetupOn = isOn;
				break;
			case R.id.setupVibrate:
				key = AttrKeys.SYS_SET_UP_VIBRATE;
				isOn = !MainActivity.isVibrateSetupOn;
				MainActivity.isVibrateSetupOn = isOn;
				break;
			case R.id.setupUpdateBtn:
				// Plain string comparison. If the local version lookup fell back to "未知", or the
				// server value differs in any way, the update prompt is shown.
				if(myVerName.equals(sysVerName)){
					toast("已是最新版本，不用更新");
				}else{
					confirm("更新至最新版本？", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							new UpdateManager(SetupActivity.this)
							.showDownloadDialog();
							dialogInterface.dismiss();
						}
					}, null);
				}
				break;
			case R.id.setupLogoutBtn:
				confirm("确定要退出登陆吗？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Core.mainActivity.Logout();
					}
				},null);
				break;
			}
			
			// Only the three toggles set a key. Update and logout leave it null, so nothing is
			// stored or repainted for them.
			if(key != null){
				setAttr(key, isOn ? "Y" : "N");
				setSetupBtnStatus(btn,isOn);
			}
		}
	};
	
	/**
	 * Returns the versionName of this package, or "未知" when the PackageManager lookup throws.
	 */
	public String getVersion(){
		String ver = "未知";
		try{
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			ver = pi.versionName;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ver;
	}
	
}
