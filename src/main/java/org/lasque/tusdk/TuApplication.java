package org.lasque.tusdk;

import org.lasque.tusdk.core.TuSdkApplication;

/**
 * 请使用TuApplication继承系统 android.app.Application，用于初始化 SDK资源。 Application周期管理。
 * 
 */
public class TuApplication extends TuSdkApplication 
{

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// 设置是否开启日志输出
		setEnableLog(true);
		
		// 设置 TuSdk 授权码
		initPreLoader(getApplicationContext(), "YOUR_TUSDK_APP_KEY");
        
	}
	
}
