/*
 * Drives the main activity's side menu. It sizes the menu to three quarters of the screen, fills
 * in the user's avatar and name, and wires the avatar, the name and four buttons to their screens.
 * initMenu does the work and is reached through onOpenMenu. It polls every second until UserApi
 * has user info, looks up the child views once, and sets the SlideMenu's hasInit flag so that
 * later opens only refresh sizes and avatar. One shared touch listener gives press feedback and
 * dispatches by view id on release.
 */
package com.pellaro.aoao.contrler;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellaro.aoao.Core;
import com.pellaro.aoao.GValue;
import com.pellaro.aoao.R;
import com.pellaro.aoao.activity.MainActivity;
import com.pellaro.aoao.activity.SetupActivity;
import com.pellaro.aoao.activity.UserInfoActivity;
import com.pellaro.aoao.element.SlideMenu;
import com.pellaro.aoao.json.JsonUser;
import com.pellaro.aoao.myapi.UserApi;
import com.pellaro.aoao.utils.ImageUtil;

public class SlideMenuUI {
	private final static String  TAG = "DM_SlideMenuUI"; 
	
	/**
	 * Re-read from Core.mainActivity on every initMenu call; it is the context used to start the
	 * other activities.
	 */
	private MainActivity    mainActivity;          //主Activity引用对象
	private SlideMenu   slideMenu;         //slideMenu侧边栏
	
	private ImageView  bgImg;              //slideMenu的背景图像对象
	private View       mainLayout;         //slideMenu里面内容对像
	
	private ImageView slideTxView;        //用户在slideMenu里面的头像
	private TextView slideMyName;         //用户在slideMenu里面的昵称
	
	/**
	 * Set only once user info is available; the size refresh at the top of initMenu and
	 * refreshImage read it, so both need it non-null.
	 */
	private JsonUser  myInfo;             //用户信息
	/**
	 * Recomputed on every sizing pass as 0.75 of the screen width, e.g. a width of 1080 gives 810;
	 * stays 0 until the first pass.
	 */
	public  int       menuWidth = 0;      //slideMenu里面主体部分的宽度		
	
	/**
	 * 初始化侧边栏控件，并加上事件
	 * @param slideMenu 侧边栏
	 * @param force 是否强制重新初始化
	 * @return 是否已完成初始化
	 */
	public boolean initMenu ( final SlideMenu slideMenu , final boolean force ) {		
		this.slideMenu = slideMenu;         //生成slideMenu的引用对象
		this.mainActivity = Core.mainActivity;        //生成主Activiy的引用对象
		// Without user info the call re-posts itself after 1000 ms, with the same force value, and
		// returns false; this repeats every second until UserApi returns info.
		if ( UserApi.getMyInfo() == null ) {
			new Handler().postDelayed( new Runnable(){public void run() { SlideMenuUI.this.initMenu(slideMenu , force); } }, 1000);
			return false;
		}
		
		// Runs only after a full init has stored the views and myInfo; it re-applies the avatar
		// and all sizes on each call, so later opens follow the current screen size.
		if ( slideTxView != null && myInfo != null ) {
			ImageUtil.displayImage(slideTxView , this.myInfo.getTxImage() );           //将侧边栏里面用户的头像
			ViewGroup.LayoutParams bgImgLY   = bgImg.getLayoutParams();            //修改该控件的大小
			bgImgLY.width  = this.menuWidth = GValue.getSW(0.75);        //侧边栏的宽度为整个屏幕的0.75
			bgImgLY.height = GValue.getSH();         						//修改背景图像的高度，取得整个屏幕的高度
			bgImg.setLayoutParams(bgImgLY);
			
			ViewGroup.LayoutParams LP = mainLayout.getLayoutParams();              //修改侧边栏里面的内容对象的大小
			LP.width  = this.menuWidth;
			LP.height = GValue.getSH();
			mainLayout.setLayoutParams(LP);				
		}
		
		// The view lookups below run only while bgImg is null, so a forced call re-reads user info
		// and refreshes name and images without adding listeners again.
		if ( slideMenu.hasInit && ! force)	{		//如果已经初始化
			return true;						//则就不进行初始化了 
		}
		
		
		
		if ( bgImg == null ) {
		    this.bgImg    = (ImageView)slideMenu.findViewById(R.id.slideBackgroudImg);	
			ViewGroup.LayoutParams bgImgLY = bgImg.getLayoutParams();         //修改该控件的大小
			bgImgLY.width  = this.menuWidth = GValue.getSW(0.75);        //侧边栏的宽度为整个屏幕的0.75
			bgImgLY.height = GValue.getSH();         						//修改背景图像的高度，取得整个屏幕的高度
			bgImg.setLayoutParams(bgImgLY);
			
		    mainLayout = slideMenu.findViewById(R.id.slideLinearLy);	
			ViewGroup.LayoutParams LP = mainLayout.getLayoutParams();              //修改侧边栏里面的内容对象的大小
			LP.width = this.menuWidth;
			LP.height = GValue.getSH();
			mainLayout.setLayoutParams(LP);
			
			View main = slideMenu.findViewById(R.id.slideMain);
			main.getLayoutParams().width = this.menuWidth;
			main.getLayoutParams().height = GValue.getSH();

			this.slideTxView = (ImageView)slideMenu.findViewById(R.id.slideTxView);             //将侧边栏里面用户的头像
				
			this.slideMyName = (TextView)slideMenu.findViewById(R.id.slideMyName);
			// The avatar opens the user info screen with no user argument, while the name passes
			// the current user info.
			this.slideTxView.setOnClickListener( new View.OnClickListener(){
				public void onClick(View v) {
					MainActivity.voice(MainActivity.myVoice.btnVoice);
					UserInfoActivity.open( mainActivity );
				}
			});
			
			this.slideMyName.setOnClickListener( new View.OnClickListener(){
				public void onClick(View v) {
					MainActivity.voice(MainActivity.myVoice.btnVoice);
					UserInfoActivity.open( mainActivity , UserApi.getMyInfo());
				}
			});
			
			//介绍按钮
			Button slideIntroduceBtn = (Button)slideMenu.findViewById(R.id.slideIntroduceBtn);
			//常见问题按钮
			Button cmmBtn = (Button)slideMenu.findViewById(R.id.slideCmmBtn);
			//分享按钮
			Button slideShareBtn = (Button)slideMenu.findViewById(R.id.slideShareBtn);

			// All four buttons share one touch listener, which tells them apart by view id on
			// ACTION_UP.
			slideIntroduceBtn.setOnTouchListener( onBtnTouchListener );
			cmmBtn.setOnTouchListener( onBtnTouchListener );
			slideShareBtn.setOnTouchListener( onBtnTouchListener );
			slideMenu.findViewById(R.id.slideSetupBtn).setOnTouchListener( onBtnTouchListener );
		}
		
		if ( UserApi.getMyInfo() == null ) {	            //如果没有取回用户的个人信息
			return false;					    	        //则直接返回false
		}else{
			this.myInfo = UserApi.getMyInfo();              //取回用户的个人信息
			// hasInit is set only here, after the views and the info are ready, so the early
			// return above skips this work on later unforced calls.
			slideMenu.hasInit = true;
			this.slideMyName.setText(myInfo.getUserName());
			this.refreshImage();
			Log.v(TAG, "slideMenuUi has Init");
			return true;
		}
	}
	
	/**
	 * Shows the pressed background on touch down and restores it on up or cancel; the button's
	 * action runs only on ACTION_UP. Returning false leaves the event unconsumed, so the view's
	 * own touch handling still runs.
	 */
	private View.OnTouchListener onBtnTouchListener =new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent arg1) {
			switch (arg1.getAction()) {
			case MotionEvent.ACTION_DOWN:
				view.setBackgroundResource(R.drawable.btn_corner_bg_press);
				break;
			case MotionEvent.ACTION_CANCEL:
				view.setBackgroundResource(R.drawable.btn_corner_bg);
				break;
			case MotionEvent.ACTION_UP:
				view.setBackgroundResource(R.drawable.btn_corner_bg);
				MainActivity.voice(MainActivity.myVoice.btnVoice);
				switch( view.getId())
				{
					case R.id.slideIntroduceBtn:        //如果点击了介绍按钮
						Core.mainActivity.openIntroduce();         //打开介绍按钮
						break;
					
					case R.id.slideCmmBtn:             //如果点击了常见问题按钮
					    slideMenu.closeMenu();         //关闭slideMenu()	
						Core.mainActivity.opendFaqAct();           //打开常见问题对象
						break;
						
					case R.id.slideShareBtn:              //如果点击了分享按钮
						showShare();                   //展示分享界面
						break;
						
					case R.id.slideSetupBtn:              //如果点击了设置按钮
						showSetupWin();                   //展示设置界面
						break;
				}
				break;
			}
			return false;
		}
	};
	
    /**
     * Called when the menu opens; a non-forced init, so it returns false while user info is
     * missing and true once hasInit is set.
     */
    public boolean  onOpenMenu(SlideMenu slideMenu ){
		return initMenu (slideMenu , false);
	}
	
	/**
	 * Always returns true; closing the menu changes no state here.
	 */
	public boolean  onCloseMenu(){
		return true;
	}

	//刷新页面上的头像
	private void refreshImage() {
		//将slideMenu的背景图像信息
		ImageUtil.displayImage( bgImg , this.myInfo.getTxImage() , 12);
		//将侧边栏里面用户的头像
		ImageUtil.displayImage(slideTxView , this.myInfo.getTxImage() );  		
	}
	
	//展示分享界面
	private void showShare(){
	}
	
	//展示系统设置活动
	private void showSetupWin() {
		// Uses the activity captured at the start of initMenu, so initMenu must have run before
		// the setup button can work.
		Intent intent = new Intent( this.mainActivity , SetupActivity.class);
		mainActivity.startActivity(intent);
	}
}
