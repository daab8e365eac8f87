/*
 * Wraps a TuSdkCamera that previews the back camera inside a layout, cycles filters, focuses and
 * captures a Bitmap for a caller's callback. Release and restart run through flags that delayed
 * Handler posts clear. isCameraRelease marks the camera stopped, isRestarting and isReleasing each
 * cover 1.5 s after a start or release, and cancelReleaseStatus marks a pending deferred release.
 * A release during a restart is deferred 1.5 s, and a restart before then cancels it; a restart
 * during release retries every second. Captures reach the caller through mCameraListener on the UI
 * thread.
 */
package com.pellaro.aoao.element;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import com.pellaro.aoao.activity.BaseActivity;

import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.gpuimage.extend.FilterManager;
import org.lasque.tusdk.core.utils.hardware.CameraHelper;
import org.lasque.tusdk.core.utils.hardware.TuSdkCamera;

public class CameraView {
	private final static String TAG = "DM_CameraView";
	
	private BaseActivity   activity;
	RelativeLayout cameraLayout;
	
	private TuSdkCamera mCamera;               //相机对象，涂思提供接口   
	
	/**
	 * True for 2000 ms after a capture starts; a new capture is refused only while this is true
	 * and a callback is still pending.
	 */
	private boolean     isCameraBusy = false;
	private boolean     isCameraRelease = true;   //相机此时是否处于已释放的状态
	                                           //已释放时，相机将不进行响应
	private int         currentFliterIndex = 0;
	
	//滤镜相关内容：名称与滤镜代码成对排列
	private String filters[] = new String[]{ "无滤镜" , "Normal" , "愉悦" , "Cheerful" , "新生" , "Newborn" , "美颜" , "SkinPink" , "复古" , "Nostalgic" , "灿烂" , "Holidaysunshine" , "光效" , "Summersunshine"};
	
	/**
	 * Empty delegate for TuSdk.checkFilterManager; nothing is done when the filter manager reports
	 * ready.
	 */
	private FilterManager.FilterManagerDelegate mFilterManagerDelegate = new FilterManager.FilterManagerDelegate()
	{
		@Override
		public void onFilterManagerInited(FilterManager manager){}
	};
	/**
	 * The focus result is ignored; AutoFocus only starts a focus pass.
	 */
	private Camera.AutoFocusCallback  autoFocus = new Camera.AutoFocusCallback(){
		public void onAutoFocus(boolean success, Camera camera){
		}
	};

	
	public CameraView  ( BaseActivity activity , RelativeLayout cameraView ) {
		this.activity = activity;
	    this.cameraLayout = cameraView;
	    // May return null; every public method except releasePic checks mCamera before use (without
	    // a camera isCameraRelease stays true, and releasePic does nothing).
	    this.mCamera = TuSdk.camera(activity, Camera.CameraInfo.CAMERA_FACING_BACK, this.cameraLayout);    //初始化相机对象
	    if ( this.mCamera == null )  {
		    Log.v(TAG, "mCamera is null");
		    return;
	    }
	    this.mCamera.setCameraListener(mCameraListener);
	    this.mCamera.setDisableMirrorFrontFacing(true);   //关闭前置摄像头的镜像
		// 检测
		TuSdk.checkFilterManager(mFilterManagerDelegate);
	}
	
	/**
	 * Switches cameras through TuSdkCamera.rotateCamera; ignored when no camera was created.
	 */
	public void shiftCarmera() {
		if ( this.mCamera != null) 
			this.mCamera.rotateCamera();          //切换摄像头
 	 }
	
	//切换到下一个滤镜，返回滤镜的名称
	public String nextFilter() {
		// Steps two at a time through name/code pairs and advances before reading, so the first
		// call gives the pair at index 2. With 14 entries, index 12 steps to 14, wraps to 0 and
		// returns the no-filter pair.
		if ( this.mCamera == null ) return null;
		this.currentFliterIndex += 2;
		if ( currentFliterIndex >= filters.length )   currentFliterIndex = 0;
		String fliterName = filters[ currentFliterIndex ];
		String fliterCode = filters[ currentFliterIndex+1] ;
		
	    this.mCamera.setFilterCode( fliterCode );
		return fliterName;
	}
	
	//自动聚焦
	public void AutoFocus() {
		// Needs the underlying android Camera and a started preview, otherwise it does nothing.
		if ( this.mCamera == null || this.mCamera.getCamera() == null || isCameraRelease )   return ;	
		
		this.mCamera.getCamera().autoFocus(autoFocus);
	}
	
	//拍照之后返回相机预览状态
	public void releasePic  () {
		Log.v(TAG, "releasePic");
		// Ignored while the camera is stopped or still inside the 1.5 s restart window.
		if ( isCameraRelease || isRestarting ) return;
		
		//返回相机预览状态
		this.mCamera.start();
	
	}

	//释放相机
	public void release  () {
		// && binds tighter than ||, so this returns when there is no camera, or when the camera is
		// stopped and not restarting. During a restart isCameraRelease is still true, so the call
		// falls through to the deferral below.
		if ( this.mCamera == null || isCameraRelease && !isRestarting ) return ;                         //如果没有相机，或者已经处于释放状态，则不响应本方法
		if ( isRestarting ) {            //表示现在正在重启相机,稍后再释放
			cancelReleaseStatus = 0;
			// The deferred release fires after 1500 ms only if restart has not reset the status to
			// -1 in the meantime; it resets the status to -1 itself before calling release again.
			new Handler().postDelayed(new Runnable(){public void run() {  if ( cancelReleaseStatus == 0 ) { cancelReleaseStatus = -1; release(); }  }}, 1500);
			return;
		}
		this.mCamera.release();
		
		isCameraRelease = true;           //设置为已经释放状态
		isReleasing = true;
		// isReleasing holds off restart for 1500 ms after the camera is released.
		new Handler().postDelayed(new Runnable(){public void run() {  isReleasing = false; }}, 1500);
	}
	
	boolean isRestarting = false;
	boolean isReleasing = false;
	/**
	 * -1 means no pending release; 0 means release() has deferred a release that restart() may
	 * still cancel.
	 */
	int  cancelReleaseStatus = -1;
	
	//重新启动相机
	public void restart () {
		if ( this.mCamera == null || !isCameraRelease ) return ;                         //如果没有相机，或者相机未处于释放状态，则不响应本方法
	    // While a release is settling, this retries every 1000 ms until isReleasing clears.
	    if ( isReleasing ) {
			new Handler().postDelayed(new Runnable(){public void run() {  restart(); }}, 1000);
	    	return ;
	    }
		// A restart while a deferred release is pending only cancels that release; the camera
		// started earlier keeps running and no new start is made.
		if ( cancelReleaseStatus == 0 ) cancelReleaseStatus = -1;  //取消相机释放
		else{
            isRestarting = true;
			this.mCamera.start();
			// isCameraRelease turns false only after 1500 ms, so AutoFocus and releasePic stay
			// inert until the start settles.
			new Handler().postDelayed(new Runnable(){public void run() {  isRestarting = false;   isCameraRelease = false; }}, 1500);
		}
	}
	
	
	//相机是否处于已释放的状态
	public boolean  isReleased() {
		return isCameraRelease;
	}

	//获取拍照之后的回调方法
	public interface  myCallback {
		public void onFinish( Bitmap bmp ) ;        //在完成之后，将调用本方法进行后续处理
		public void onCameraBusy();                 //摄像头忙碌时的回调
	}
	
	private myCallback  onTackPicCallBack;
	
	//拍照方法,会返回一个Bitmap类型文件
	public boolean   tackPicture ( final myCallback cb ) {
		boolean result = true;
		Log.e("DM_TMP", "tackpicture 1");
		if ( this.mCamera == null ) return false;
		if ( this.isCameraBusy &&  this.onTackPicCallBack != null ) { 
			result = false;	
		}else{
			Log.e("DM_TMP", "tackpicture 2");
			// While restarting, the capture is retried after 2000 ms and true is returned at once,
			// before any picture is taken.
			if (isRestarting) {
				new Handler().postDelayed(new Runnable(){public void run() { tackPicture( cb); }},2000 );                   //过两秒之后再进行照相
				return result;
			}
			
			Log.e("DM_TMP", "tackpicture 3");
			isCameraBusy = true;
			// The busy window ends after 2000 ms whether or not the picture has arrived.
			new Handler().postDelayed(new Runnable(){public void run() { isCameraBusy = false; }},2000 );
						
			// Stored before captureImage so that the listener finds it when the result comes back.
			this.onTackPicCallBack = cb; 
			this.mCamera.captureImage();
		}
		
		return result;
	}
	
	//摄像头回调方法
	private TuSdkCamera.TuSdkCameraListener mCameraListener = new TuSdkCamera.TuSdkCameraListener() 
    {
		@Override
		public void onCameraStateChanged(TuSdkCamera camera, TuSdkCamera.CameraState state) {
			if (state == TuSdkCamera.CameraState.StateStarted) {
				CameraHelper.logParameters(mCamera.getCameraParameters());
			}		
		}

		@Override
		public void onCameraTakedPicture(TuSdkCamera camera, final TuSdkResult result) {
			Log.e("DM_TMP", "tackpicture 4");
			// A result with no pending callback is dropped. Otherwise the bitmap is built on the
			// UI thread, and the callback is cleared after onFinish so the next capture is
			// accepted. The SDK's image is recycled after that.
			if ( CameraView.this.onTackPicCallBack != null ) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Bitmap bitMap = Bitmap.createBitmap(result.image, 0,0, result.image.getWidth(), result.image.getWidth());
						Log.e("DM_TMP", "tackpicture 5");
						CameraView.this.onTackPicCallBack.onFinish(bitMap);                                  //调动回调方法
						CameraView.this.onTackPicCallBack = null;                               //拍照完成		
						if ( ! result.image.isRecycled() ) result.image.recycle();   
					}
				} );
			}
		}
    };

}
