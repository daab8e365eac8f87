/*
 * Wraps an Android Camera in a GL preview. The constructor puts a TuSdkSurfaceView at the bottom
 * of the container and binds a TuSdkGPUImage to it. When the GPUImage reports it has started,
 * start() reopens the camera on a worker thread, configures its parameters and hands the camera to
 * the GPUImage. captureImage may autofocus first, processCaptureImage takes the picture, and
 * TuSdkCameraPictureCallback turns the bytes into a TuSdkResult for the listener. Every state
 * change goes through setState, which notifies the listener and the optional TuFocusTouchView;
 * settings stored here are mirrored into that view, and filter textures are re-rotated whenever
 * the device orientation changes.
 */
package org.lasque.tusdk.core.utils.hardware;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Calendar;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.gpuimage.GPUImage;
import org.lasque.tusdk.core.gpuimage.Rotation;
import org.lasque.tusdk.core.gpuimage.extend.FilterManager;
import org.lasque.tusdk.core.gpuimage.extend.FilterWrap;
import org.lasque.tusdk.core.gpuimage.extend.TuSdkGPUImage;
import org.lasque.tusdk.core.listener.TuSdkOrientationEventListener;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.ContextUtils;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.view.TuSdkSurfaceView;
import org.lasque.tusdk.core.view.TuSdkViewHelper;
import org.lasque.tusdk.impl.components.camera.TuFocusTouchView;

/**
 * 轻量级摄像头
 */
public class TuSdkCamera
{
    /** 摄像头状态 */
    public enum CameraState {
        /** 未知 */
        StateUnknow,
        /** 正在启动摄像头 */
        StateStarting,
        /** 摄像头已经启动 */
        StateStarted,
        /** 正在捕捉图片 */
        StateCapturing,
        /** 图片捕捉完成 */
        StateCaptured
    }
    
    /**
     * Max_Preview_Size 摄像头最大预览尺寸
     */
    public static final int Max_Preview_Size = 1440;
    /**
     * 是否自动释放摄像头（拍摄后）
     */
    boolean autoReleaseAfterCaptured;
    /**
     * 指定该 ID 作为音频播放据柄
     */
    private int captureSoundRawId;
    /**
     * 拍摄音频播放器
     */
    MediaPlayer captureSoundPlayer;
    /**
     * 是否禁用前置摄像头镜像
     */
    private boolean disableMirrorFrontFacing;
    /** 
     * 是否允许长按连续拍照 ,默认为：false
     */
    private boolean enableLongTouchCapture;
    
    /** 
     * 是否允许滤镜配置，默认为 false
     */
    private boolean enableFilterConfig;
    /**
     * 上次自动聚焦时间
     */
    private long lastFocusTime;
    /**
     * 摄像头状态变更事件
     */
    private TuSdkCameraListener cameraListener;
    /** 
     * 摄像头方向 
     */
    int cameraOrient;
    /**
     * 设备旋转方向
     */
    int deviceOrientation;
    /**
     * 拍摄图像方向
     */
    int captureOrientation;
    /**
     * 指定输出大小
     */
    private TuSdkSize outputSize;
    /**
     * 是否输出图片数据
     */
    boolean outputImageData;
    /**
     * 摄像对焦触摸控制视图
     */
    TuFocusTouchView focusTouchView;
    /** 
     * 闪光灯模式 
     */
    private String flashMode;
    /**
     * 摄像头参数设置
     */
    Camera.Parameters cameraParameters;
    
    /**
     * 摄像头支持最佳(聚焦)对焦模式
     */
    String focusMode;
    /**
     * 滤镜代号
     */
    String filterCode;
    /**
     * 滤镜实例
     */
    FilterWrap filterWrap;
    /**
     * 滤镜是否正在切换
     */
    boolean filterChanging;
    /** 
     * 上下文 
     */
    Context context;
    /**
     * 状态
     */
    private CameraState state = CameraState.StateUnknow;
    /**
     * 是否使用统一的摄像头参数
     */
    boolean unifiedParameters = false;
    /**
     * 预览缩放比例
     */
    private float previewEffectScale = 0.7f;
    /**
     * 是否允许拍摄关门声音
     */
    boolean enableCaptureSound = true;
    /**
     * 是否允许快门回响
     */
    private boolean enableFocusBeep = true;
    /**
     * 连续自动对焦
     */
    private boolean enableContinueFocus = true;
    /** 
     * 摄像头位置
     */
    private int cameraPosition;
    /** 
     * 摄像头预览视图容器
     */
    private RelativeLayout cameraView;
    /**
     * 视图方向监听
     */
    TuSdkOrientationEventListener orientationListener;
    /**
     * 分割线颜色
     */
    private int regionViewColor = Color.BLACK;
    /**
     * 图像尺寸比例
     */
    private float regionRatio = 0;
    /**
     * GPUImage
     */
    TuSdkGPUImage gpuImage;
    /**
     * 绘制视图
     */
    private TuSdkSurfaceView surfaceView;
    /**
     * Camera
     */
    Camera camera;
    /**
     * 摄像头信息
     */
    Camera.CameraInfo cameraInfo;
    /**
     * 摄像头朝向监听
     */
    private TuSdkOrientationEventListener.TuSdkOrientationDelegate orientationDelegate = new TuSdkOrientationEventListener.TuSdkOrientationDelegate()
    {
        // Runs for each orientation change the listener reports; the stored value feeds the
        // texture rotation here and, later, the capture orientation computed in
        // processCaptureImage.
        @Override
        public void onOrientationChanged(int newOrientation, int fromOrientation)
        {
            deviceOrientation = newOrientation;
            // 旋转纹理
            rotateFilterTextures();
        }
    }; 
    /**
     * GPUImage 加载回调事件
     */
    private GPUImage.OnGPUImageStartListener startListener = new GPUImage.OnGPUImageStartListener()
    {
        @Override
        public void onStart()
        {
            // The GPUImage calls this once it is ready, and that is what opens the camera; inside
            // this class start() is also reached from rotateCamera and from the capture failure
            // path.
            start();
        }
    };
    /**
     * GPUImage 截屏回调事件
     */
    private GPUImage.OnGPUImageScreenshotListener screenshotListener = new GPUImage.OnGPUImageScreenshotListener()
    {
        @Override
        public void onScreenshot(final Bitmap bitmap)
        {
            // The screenshot is only logged; the bitmap is not kept.
            TLog.d("GPUImage generated a screenshot");
        }
    };
    /**
     * 摄像头变更事件监听
     */
    public interface TuSdkCameraListener
    {
        /**
         * 摄像头状态变更事件
         * 
         * @param camera 相机视图
         * @param state 摄像头状态
         */
        public void onCameraStateChanged(TuSdkCamera camera, CameraState state);
        
        /** 
         * 拍摄图片事件
         * 
         * @param camera 相机视图
         * @param result TuSdk处理结果
         */
        public void onCameraTakedPicture(TuSdkCamera camera, TuSdkResult result);
    }

    /**
     * 根据设备方向旋转滤镜纹理
     */
    final void rotateFilterTextures() {

        // Does nothing until setFilterCode has resolved a filter and a GPUImage exists.
        if (filterWrap != null && gpuImage != null) {
            // Texture rotation is the inverse of the device rotation: a device at 90 degrees gives
            // Rotation.fromInt(270). The GPUImage's current flip flags are passed through
            // unchanged.
            Rotation rotation = Rotation.fromInt(360 - deviceOrientation);

            filterWrap.rotationTextures( rotation, gpuImage.isFlippedHorizontally() , gpuImage.isFlippedVertically());

        }
    }

    /**
     * 派发图片事件
     * @param result
     */
    final void dispatchPictureResult(TuSdkResult result ){
        // 派发图片事件
        if (cameraListener != null)
        {
            // Reached from the picture callback, either on the camera callback thread or on the
            // worker thread that decoded the image, so listeners cannot assume the main thread.
            cameraListener.onCameraTakedPicture(this, result);
        }
    }

    /**
     * 通知更新滤镜配置视图
     */
    final void notifyFilterConfigView(){
        // 通知更新滤镜配置视图
        if (gpuImage != null && getFocusTouchView() != null) {
            // Passes the current GPUImage filter so the touch view can rebuild its config
            // controls; release passes null instead to clear them.
            getFocusTouchView().notifyFilterConfigView(gpuImage.getFilter());
        }
    }
    /**
     * 初始化 TuSdkCamera
     * 
     * @param context 上下文
     * @param cameraPosition 相机位置 {@link Camera.CameraInfo#CAMERA_FACING_BACK} {@link Camera.CameraInfo#CAMERA_FACING_FRONT}
     * @param cameraView 相机容器
     */
    public TuSdkCamera(Context context, int cameraPosition, RelativeLayout cameraView)
    {
        // The orientation listener is wired before the container check, so it exists even when no
        // view can be built.
        this.context = context;
        this.cameraPosition = cameraPosition;
        this.cameraView = cameraView;
        
        // 方向旋转事件
        orientationListener = new TuSdkOrientationEventListener(context);
        orientationListener.setDelegate(orientationDelegate, null);
        
        // 检查容器视图
        if (cameraView == null)
        {
            // Without a container no surface view or GPUImage is created, so the start listener is
            // never registered and the camera never opens by itself.
            TLog.e("Can not find cameraView");
            return;
        }
        if (surfaceView == null)
        {
            surfaceView = new TuSdkSurfaceView(context);
            surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // Index 0 keeps the preview beneath the focus touch view, which setFocusTouchView
            // appends on top later.
            cameraView.addView(surfaceView, 0);
        }
        // 初始化GPUImage
        if (gpuImage == null)
        {
            gpuImage = new TuSdkGPUImage(context);
            gpuImage.setGLSurfaceView(surfaceView);
            // Registering the start listener is what ties camera opening to GPUImage readiness.
            gpuImage.setStartListener(startListener);
        }
    }

    /** 释放组件 */
    @Override
    public void finalize() throws Throwable
    {
        // On finalization the custom shutter player is freed first, then the camera is released.
        if(captureSoundPlayer != null)
        {
            captureSoundPlayer.release();
            captureSoundPlayer=null;
        }

        release();
        super.finalize();
    }
    
    /** 
     * 保存摄像头状态
     * 
     * @param state 摄像头状态
     */
    protected void setState(CameraState state)
    {
        // The listener is called first, then the touch view; both run synchronously on whatever
        // thread changed the state.
        this.state = state;
        // 触发摄像头状态事件
        if (cameraListener != null)
        {
            cameraListener.onCameraStateChanged(this, this.state);
        }
        
        // 把摄像头状态派发给触摸控制视图
        TuFocusTouchView focusTouchView = this.getFocusTouchView();
        if (focusTouchView != null)
        {
            focusTouchView.cameraStateChanged(this, this.state);
        }
    }

    
    /**
     * 开启摄像头
     */
    public void start()
    {
       // The screenshot listener is attached only once the surface has a real width and height.
       if(surfaceView!=null
               && surfaceView.getWidth()>0
               && surfaceView.getHeight()>0
               ){
           gpuImage.setScreenshotListener(screenshotListener);

       }

        // Any open camera is closed first, so start() also acts as a restart after a camera switch
        // or a failed capture.
        release();
        
        // cameraPosition is passed as the facing value. If no matching camera exists, the state is
        // left unchanged and nothing opens.
        cameraInfo = CameraHelper.firstCameraInfo(cameraPosition);
        if (cameraInfo == null)
        {
            TLog.w("The device can not find any camera info: %s", cameraInfo);
            return;
        }
        // The state moves to StateStarting on the calling thread; opening and configuring the
        // camera happen on the worker thread below, which reports StateStarted once the preview runs.
        orientationListener.enable();
        setState(CameraState.StateStarting);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                camera = CameraHelper.getCamera(cameraInfo);
                // If the camera cannot be obtained the thread quits, and the state stays at
                // StateStarting.
                if (camera == null) return;
                
                // Display orientation is computed before the parameters because the focus area set
                // below maps its point with it.
                cameraOrient = CameraHelper.cameraDisplayOrientation(context, cameraInfo);
                
                cameraParameters = camera.getParameters();
                // Parameters are built in this order: optional unified defaults; preview size
                // bounded by Max_Preview_Size and scaled by the clamped previewEffectScale;
                // picture size from getOutputSize; a focus mode chosen from
                // CameraHelper.focusModes; flash mode; then a centred focus area.
                if (cameraParameters != null)
                {
                    
                    if (unifiedParameters)
                    {// 统一参数
                        CameraHelper.unifiedParameters(cameraParameters);
                    }
                    
                    // 设置预览尺寸
                    CameraHelper.setPreviewSize(context, cameraParameters, Max_Preview_Size, getPreviewEffectScale());

                    // 设置图片尺寸
                    CameraHelper.setPictureSize(context, cameraParameters, getOutputSize());
                    
                    // 设置对焦模式
                    CameraHelper.setFocusMode(cameraParameters, CameraHelper.focusModes);
                    // The mode the helper actually set is read back into focusMode, recording what
                    // this device accepted.
                    focusMode = cameraParameters.getFocusMode();
                    
                    // 设置闪光灯
                    CameraHelper.setFlashMode(cameraParameters, getFlashMode());
                    
                    // 设置对焦位置
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    {
                        // Focus areas need API 14 (Ice Cream Sandwich) or later; the area starts
                        // at the centre point (0.5, 0.5).
                        CameraHelper.setFocusArea(cameraParameters, getCenterIfNull(null), cameraOrient);
                    }
                    

                }
                // All parameter changes are pushed to the hardware in this one call, before the
                // GPUImage is reset and bound to the camera with its orientation and front-facing
                // flag.
                camera.setParameters(cameraParameters);
                
                // 重置 GPUImage
                gpuImage.deleteImage();
                
                // 设置摄像头
                gpuImage.setUpCamera(camera, cameraOrient, isFaceFront(), false);
                setState(CameraState.StateStarted);
            }
        }).start();
    }

    /**
     * 拍摄图片
     * <p>
     * 如果距上次自动对焦已超过 2 秒且支持自动对焦，会先执行相机对焦，然后再执行拍摄
     * </p>
     */
    public void captureImage()
    {
        // Capture is accepted only with an open camera in StateStarted. Switching to
        // StateCapturing right away makes a second call return here until the state changes again.
        if (camera == null || state != CameraState.StateStarted) return;
        setState(CameraState.StateCapturing);
        // 判断上次自动聚焦时间是否超过2s
        if(Calendar.getInstance().getTimeInMillis() - lastFocusTime > 2000 && canSupportAutoFocus())
        {
            // Refocus happens only when more than 2000 ms have passed since the last autoFocus and
            // the parameters allow autofocus. lastFocusTime starts at 0, so the first capture
            // always refocuses when supported. Example: last focus at t=10000 ms; a capture at
            // 11500 skips refocus, while one at 12500 refocuses.
            TuFocusTouchView focusTouchView = this.getFocusTouchView();
            if (focusTouchView != null) {
                focusTouchView.showRangeView();
            }

            // The picture is taken from the focus callback whether focus succeeded or not; the
            // touch view only displays the outcome.
            autoFocus(new Camera.AutoFocusCallback()
            {
                @Override
                public void onAutoFocus(boolean success, Camera camera)
                {
                    TuFocusTouchView focusTouchView = getFocusTouchView();
                    if (focusTouchView != null)
                    {
                        focusTouchView.setRangeViewFoucsState(success);
                    }
                    processCaptureImage();
                }
            });
        }
        else
        {
            // A recent focus, or no autofocus support, leads straight to capture.
            processCaptureImage();
        }
    }

    /**
     * 拍摄图片
     * <p>
     * 该接口不使用相机自动对焦，您可以使用{@link #captureImage()}实现对焦并拍摄图片
     * </p>
     */
    final void processCaptureImage()
    {

        // Capture orientation is fixed now, before the asynchronous take, from the camera info and
        // the latest device orientation; the picture callback reads it later.
        captureOrientation = CameraHelper.captureOrientation(context, this.getCameraInfo(),deviceOrientation);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The shutter callback is passed only while enableCaptureSound is true, and a
                    // non-zero capture sound id turns that flag off so the MediaPlayer plays in
                    // the picture callback instead. No raw callback is requested, so
                    // pictureCallback receives the JPEG bytes.
                    camera.takePicture(enableCaptureSound ? shutterCallback : null,
                                       null,
                                       pictureCallback);
                }
                catch (RuntimeException r)
                {
                    TLog.e(r, "processCaptureImage");
                    // A failed takePicture reopens the camera through start(), which first
                    // releases the old instance.
                    start();
                }
            }
        }).start();
    }
    
    /**
     * 图片捕获事件
     */
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback()
    {
        // Has no body; its only effect is that a non-null shutter callback reaches takePicture.
        @Override
        public void onShutter()
        {
        }
    };



    /**
     * 接收拍摄照片数据
     * <p>
     * 获取到照片数据后 {@link #processCaptureImage()} 该 {@link Camera.PictureCallback} 不会主动重启摄像头{@link #start()}
     * </p>
     * 响应 {@link #pictureCallback} 后建议调用 {@link #start()} 恢复相机
     */
    Camera.PictureCallback pictureCallback = new TuSdkCameraPictureCallback(this);
    
    /**
     * 检查是否支持闪光灯
     * 
     * @return 是否支持闪光灯
     */
    public boolean canSupportFlash()
    {
        // Needs an open camera, device-level flash support, and parameters that list flash modes.
        if(camera == null) return false;
        if (!CameraHelper.canSupportFlash(context)) return false;
        return CameraHelper.supportFlash(getCameraParameters());
    }
    
    /**
     * 检查是否支持自动对焦
     * 
     * @return 是否支持自动对焦
     */
    public boolean canSupportAutoFocus()
    {
        // Decided from the current parameters, which are null before the first start and after
        // release.
        return CameraHelper.canSupportAutofocus(context, getCameraParameters());
    }

    /**
     * 自动对焦
     * <p>
     * 不支持自动对焦时直接以失败回调
     * </p>
     * 
     * @param callback 自动对焦回调
     */
    public void autoFocus(Camera.AutoFocusCallback callback)
    {
        // lastFocusTime is stamped when focusing is requested, so captureImage's 2 s window counts
        // from the request, not from its completion. Any pending focus is cancelled before the new
        // one begins.
        if (camera != null && canSupportAutoFocus())
        {
            // 记录对焦时间
            lastFocusTime = Calendar.getInstance().getTimeInMillis();
            camera.cancelAutoFocus();
            camera.autoFocus(callback);
        }
        else if (callback != null)
        {
            // Without a camera or autofocus support the callback runs synchronously with false, so
            // callers such as captureImage still go on to capture.
            callback.onAutoFocus(false, camera);
        }
    }

    /**
     * 设置对焦模式并自动对焦
     * 
     * @param focusMode 对焦模式
     * @param point 自定义对焦中心点 范围在：0 - 1
     * @param callback 自动对焦回调
     */
    public void autoFocus(String focusMode, PointF point, Camera.AutoFocusCallback callback)
    {
        // The mode and point are applied to the parameters before focusing, so the focus run uses
        // them.
        setFocusMode(focusMode, point);
        autoFocus(callback);
    }

    /**
     * 取消自动对焦
     */
    public void cancelAutoFocus()
    {
        // Checks only device-level support, unlike canSupportAutoFocus, which also consults the
        // parameters.
        if (camera != null && CameraHelper.canSupportAutofocus(context))
        {
            camera.cancelAutoFocus();
        }
    }
    
    /** 结束摄像头 */
    public void release()
    {
        // Does nothing once camera is null, so repeated calls and the call at the top of start()
        // have no effect.
        if (camera != null)
        {
            // The config view is cleared and StateUnknow is reported before the fields are reset.
            if(getFocusTouchView() != null) getFocusTouchView().notifyFilterConfigView(null);
            // 摄像头状态变更为未知
            setState(CameraState.StateUnknow);
            filterChanging = false;
            cameraInfo = null;
            focusMode = null;
            // After this, getFlashMode and getFocusMode fall back to the stored fields, for
            // example "off" for flash when nothing was set.
            cameraParameters = null;
            // 禁用摄像头方向监听
            orientationListener.disable();
            // 释放摄像资源
            try
            {
                // The preview callback is removed and focus cancelled before the preview is
                // stopped and the hardware released.
                camera.setPreviewCallback(null); 
                camera.cancelAutoFocus();
                camera.stopPreview();
                camera.release();
            }
            catch (Exception e)
            {
                TLog.e(e, "TuSdkCamera");
            }
            finally
            {
                // Cleared in finally, so even a release that throws leaves the object marked as
                // closed.
                camera = null;
            }
        }
    }
    
    /**
     * 恢复摄像头拍摄
     */
    public void resume()
    {
        // Works only after a capture that paused the camera; with autoReleaseAfterCaptured the
        // camera is null afterwards and start() is needed instead.
        if (camera == null || state != CameraState.StateCaptured) return;
        if (surfaceView != null) surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        // Taking a picture stops the preview, so it is restarted here together with continuous
        // rendering before StateStarted is reported.
        camera.startPreview();
        setState(CameraState.StateStarted);
    }
    
    /**
     * 暂停摄像头拍摄
     */
    protected void pause()
    {
        // Only switches rendering to on-demand; the camera stays open so resume can restart the
        // preview.
        if (camera == null || surfaceView == null) return;
        // 停止绘制
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }
    
    /**
     * 切换前置或者后置摄像头
     */
    public void rotateCamera()
    {
        int cameraCounts = CameraHelper.cameraCounts();
        if (state != CameraState.StateStarted || cameraCounts < 2) return;
        // Positions cycle modulo the camera count. With 2 cameras, back (0) becomes front (1) and
        // front (1) becomes back (0). The switch is ignored unless the camera is started and at
        // least two cameras exist.
        cameraPosition = (cameraPosition + 1) % cameraCounts;
        start();
    }
    
    /**
     * 获取摄像头
     * 
     * @return 如果获取成功，则是Camera的示例，如果获取失败，则是null
     */
    public Camera getCamera()
    {
        return camera;
    }
    
    /**
     * 获取当前摄像头信息
     * 
     * @return 如果获取成功，则是CameraInfo的示例，如果获取失败，则是null
     */
    public Camera.CameraInfo getCameraInfo()
    {
        return cameraInfo; 
    }

    /**
     * 获取摄像头变更事件监听
     * 
     * @return 摄像头变更事件监听
     */
    public TuSdkCameraListener getCameraListener()
    {
        return cameraListener;
    }
    
    /**
     * 获取摄像头方向
     * 
     * @return 摄像头方向
     */
    public int getCameraOrient()
    {
        return cameraOrient;
    }
    
    /**
     * 获取当前摄像头参数
     * 
     * @return Camera.Parameters
     */
    public Camera.Parameters getCameraParameters()
    {
        return cameraParameters;
    }
    
    /**
     * 获取摄像头位置
     * 
     * @return 摄像头位置 {@link Camera.CameraInfo#CAMERA_FACING_BACK} or {@link Camera.CameraInfo#CAMERA_FACING_FRONT}
     */
    public int getCameraPosition()
    {
        return cameraPosition;
    }
    
    /**
     * 获取相机视图
     * 
     * @return RelativeLayout
     */
    public RelativeLayout getCameraView()
    {
        return cameraView;
    }
    
    /** 
     * 指定该 ID 作为音频播放据柄
     * 
     * @return 音频播放器 ID(通常为 RawRes ID)
     */
    public int getCaptureSoundRawId()
    {
        return captureSoundRawId;
    }

    /**
     * 如果点位缺省值 new PointF(0.5f, 0.5f)
     *
     * @param point 位置点
     * @return
     */
    protected PointF getCenterIfNull(PointF point) {
        // Null means the centre of the 0 to 1 coordinate space that the focus calls use.
        if (point == null) point = new PointF(0.5f, 0.5f);
        return point;
    }

    /**
     * 获取上下文
     * 
     * @return Context
     */
    public Context getContext()
    {
        return context;
    }
    
    /**
     * 获取滤镜代码
     * @return 滤镜代码
     */
    public String getFilterCode()
    {
        return filterCode;
    }
    
    /** 
     * 获取闪光灯模式
     * 
     * @return 闪光灯模式 {@link CameraHelper#FLASH_MODE_OFF} 
     * {@link CameraHelper#FLASH_MODE_ON} 
     * {@link CameraHelper#FLASH_MODE_AUTO}
     */
    public String getFlashMode()
    {
        // 如果摄像头已初始化，获取摄像头参数
        Camera.Parameters parameters = getCameraParameters();
        // Live parameters take precedence; otherwise the stored mode is returned, defaulting to
        // "off" and saving that default so later calls return the same value.
        if (parameters != null) return parameters.getFlashMode();
        // 返回自定义闪光灯模式
        if (this.flashMode == null) this.flashMode = Camera.Parameters.FLASH_MODE_OFF;
        return flashMode;
    }
    
    /** 
     * 获取对焦模式
     * @return 对焦模式
     * {@link CameraHelper#FOCUS_MODE_AUTO}
     * {@link CameraHelper#FOCUS_MODE_INFINITY}
     * {@link CameraHelper#FOCUS_MODE_CONTINUOUS_VIDEO}
     * {@link CameraHelper#FOCUS_MODE_FIXED}
     * {@link CameraHelper#FOCUS_MODE_MACRO}
     * {@link CameraHelper#FOCUS_MODE_CONTINUOUS_PICTURE}
     * {@link CameraHelper#FOCUS_MODE_EDOF}
     */
    public String getFocusMode()
    {
        // 如果摄像头已初始化，获取摄像头参数
        Camera.Parameters parameters = getCameraParameters();
        // Falls back to focusMode, which is the last value given to setFocusMode or read in start.
        // release clears it, so this can return null.
        if (parameters != null) return parameters.getFocusMode();
        // 返回自定义对焦模式
        return focusMode;
    }
    
    /**
     * 获取摄像对焦触摸控制视图
     * 
     * @return TuFocusTouchView
     */
    public TuFocusTouchView getFocusTouchView()
    {
        return focusTouchView;
    }
    
    /** 
     * 获取输出大小
     * 
     * @return 输出大小
     */
    public TuSdkSize getOutputSize()
    {
        // Defaults to the screen size on first use; start uses this value for the picture size.
        if (outputSize == null) outputSize = ContextUtils.getScreenSize(context);
        return outputSize;
    }
    
    /**
     * 获取预览缩放比例
     * 
     * @return 预览缩放比例
     */
    public float getPreviewEffectScale()
    {
        // Clamps and stores the value: 0 or below becomes 0.7 and anything above 1 becomes 1. For
        // example, 1.5 becomes 1 and -0.2 becomes 0.7, while values in (0, 1] pass unchanged.
        if (previewEffectScale <= 0) previewEffectScale = 0.7f;
        else if (previewEffectScale > 1) previewEffectScale = 1;
        return previewEffectScale;
    }


    /**
     * 获取图片尺寸比例
     *
     * @return 图片尺寸比例
     */
    public float getRegionRatio() {
        return regionRatio;
    }

    /**
     * 获取分割线颜色
     *
     * @return 分割线颜色
     */
    public int getRegionViewColor() {
        return regionViewColor;
    }

    /**
     * 获取摄像头状态
     * 
     * @return  CameraState
     * {@link CameraState#StateUnknow}
     * {@link CameraState#StateStarting}
     * {@link CameraState#StateStarted}
     * {@link CameraState#StateCapturing}
     * {@link CameraState#StateCaptured}
     */
    public CameraState getState()
    {
        return state;
    }
    
    /**
     * 获取可视对象
     * 
     * @return SurfaceView
     */
    public TuSdkSurfaceView getSurfaceView()
    {
        return surfaceView;
    }
    
    /**
     * 是否自动释放摄像头（拍摄后）
     * 
     * @return 默认为： false
     */
    public boolean isAutoReleaseAfterCaptured()
    {
        return autoReleaseAfterCaptured;
    }
    
    /**
     * 是否禁用前置摄像头镜像
     * 
     * @return 是否禁用前置摄像头镜像
     */
    public boolean isDisableMirrorFrontFacing()
    {
        return disableMirrorFrontFacing;
    }
    
    /** 
     * 是否允许拍摄关门声音
     * 
     * @return 默认为： true
     */
    public boolean isEnableCaptureSound()
    {
        return enableCaptureSound;
    }
    
    /**
     * 是否允许连续自动对焦
     * 
     * @return 默认为： true
     */
    public boolean isEnableContinueFoucs()
    {
        return enableContinueFocus;
    }

    /**
     * 是否允许滤镜配置
     * @return 默认为： false
     */
    public boolean isEnableFilterConfig() {
        return enableFilterConfig;
    }

    /**
     * 是否允许快门回响
     * 
     * @return 默认为： true
     */
    public boolean isEnableFocusBeep()
    {
        return enableFocusBeep;
    }
    
    /** 
     * 是否允许长按连续拍照
     * 
     * @return 默认为：false
     */
    public boolean isEnableLongTouchCapture()
    {
        return enableLongTouchCapture;
    }
    
    /**
     * 检查当前是否使用前置摄像头
     * 
     * @return 是否使用前置摄像头
     */
    public boolean isFaceFront()
    {
        Camera.CameraInfo cameraInfo = this.getCameraInfo();
        // False when there is no camera info, for example before start has found a camera or after
        // release.
        return cameraInfo != null && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }
    
    /**
     * 滤镜是否正在切换
     * 
     * @return 滤镜是否正在切换
     */
    public boolean isFilterChanging()
    {
        return filterChanging;
    }
    
    /**
     * 是否输出图片数据
     * <p>
     * 是否输出图片数据，如果输出图片数据，该状态下将不会为滤镜解析图片参数信息。快速拍摄图片请开启该属性
     * </p>
     * 
     * @return 是否输出图片数据
     */
    public boolean isOutputImageData()
    {
        return outputImageData;
    }
    
    /** 
     * 是否使用统一的摄像头参数
     * 
     * @return 默认为： false
     */
    public boolean isUnifiedParameters()
    {
        return unifiedParameters;
    }
    
    /**
     * 设置自动对焦移动回调
     * 
     * @param callback 自动对焦移动回调
     */
    public void setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback callback)
    {
        // Skipped without an open camera or device-level autofocus support.
        if (camera == null || !CameraHelper.canSupportAutofocus(context))
        {
            return;
        }
        camera.setAutoFocusMoveCallback(callback);
    }
    
    /** 
     * 设置自动释放摄像头（拍摄后）
     * 
     * @param autoReleaseAfterCaptured 是否自动释放摄像头（拍摄后）
     */
    public void setAutoReleaseAfterCaptured(boolean autoReleaseAfterCaptured)
    {
        this.autoReleaseAfterCaptured = autoReleaseAfterCaptured;
    }
    
    /**
     * 设置摄像头变更事件监听
     * 
     * @param cameraListener 摄像头变更事件监听
     */
    public void setCameraListener(TuSdkCameraListener cameraListener)
    {
        this.cameraListener = cameraListener;
    }
    
    /**
     * 设置摄像头位置
     *
     * @param cameraPosition 摄像头位置 {@link Camera.CameraInfo#CAMERA_FACING_BACK} {@link Camera.CameraInfo#CAMERA_FACING_FRONT}
     */
    public void setCameraPosition(int cameraPosition)
    {
        this.cameraPosition = cameraPosition;
    }
    
    /**
     * 指定该 ID 作为音频播放据柄
     * 
     * @param rawResourceId 音频播放器 ID(通常为 RawRes ID)
     */
    public void setCaptureSoundRawId(int rawResourceId)
    {
        this.captureSoundRawId = rawResourceId;
        // A non-zero id turns off enableCaptureSound and replaces any existing player. Zero
        // releases the player but leaves enableCaptureSound as it is.
        if (this.captureSoundRawId != 0)
        {
            setEnableCaptureSound(false);
            if (captureSoundPlayer != null) captureSoundPlayer.release();
            captureSoundPlayer = MediaPlayer.create(context, captureSoundRawId);
        }
        else
        {
            if(captureSoundPlayer != null)
            {
                captureSoundPlayer.release();
                captureSoundPlayer = null;
            }
        }
    }
    
    /**
     * 是否禁用前置摄像头镜像
     * 
     * @param disableMirrorFrontFacing 是否禁用前置摄像头镜像
     */
    public void setDisableMirrorFrontFacing(boolean disableMirrorFrontFacing)
    {
        this.disableMirrorFrontFacing = disableMirrorFrontFacing;
    }
    
    /** 
     * 是否允许拍摄关门声音
     * 
     * @param enableCaptureSound 是否允许拍摄关门声音 默认为： true
     */
    public void setEnableCaptureSound(boolean enableCaptureSound)
    {
        this.enableCaptureSound = enableCaptureSound;
    }
    
    /**
     * 是否允许连续自动对焦
     * 
     * @param enableContinueFocus 是否允许连续自动对焦
     */
    public void setEnableContinueFoucs(boolean enableContinueFocus)
    {
        this.enableContinueFocus = enableContinueFocus;
        if (this.getFocusTouchView() != null)
        {
            this.getFocusTouchView().setEnableContinueFoucs(this.enableContinueFocus);
        }
    }

    /**
     * 是否允许滤镜配置 <br>
     * 默认为：false
     *
     * @param enabled 是否允许滤镜配置
     */
    public void setEnableFilterConfig(boolean enabled){
        enableFilterConfig = enabled;
        if (this.getFocusTouchView() != null)
        {
            // Forwarded at once if a touch view exists; otherwise setFocusTouchView applies it
            // when a view is attached.
            this.getFocusTouchView().setEnableFilterConfig(enableFilterConfig);
        }
    }

    /**
     * 是否允许快门回响
     * 
     * @param enableFocusBeep 是否允许快门回响
     */
    public void setEnableFocusBeep(boolean enableFocusBeep)
    {
        this.enableFocusBeep = enableFocusBeep;
        if (this.getFocusTouchView() != null)
        {
            this.getFocusTouchView().setEnableFocusBeep(this.enableFocusBeep);
        }
    }
    
    /** 
     * 是否允许长按连续拍照  默认为：false
     * 
     * @param enableLongTouchCapture 是否允许长按连续拍照
     */
    public void setEnableLongTouchCapture(boolean enableLongTouchCapture)
    {
        this.enableLongTouchCapture = enableLongTouchCapture;
        if (this.getFocusTouchView() != null)
        {
            this.getFocusTouchView().setEnableLongTouchCapture(this.enableLongTouchCapture);
        }
    }
    
    /**
     * 滤镜是否正在切换
     * 
     * @param filterChanging 滤镜是否正在切换
     */
    protected void setFilterChanging(boolean filterChanging)
    {
        this.filterChanging = filterChanging;
    }
    
    /**
     * 设置滤镜代码
     * 
     * @param filterCode 滤镜代码
     */
    public void setFilterCode(String filterCode)
    {
        if (filterCode == null) return;
        // Null, or a case-insensitive repeat of the current code, is ignored; for example, "Abc"
        // after "abc" does nothing.
        if (this.filterCode != null && this.filterCode.equalsIgnoreCase(filterCode)) return;
        this.filterCode = filterCode;
        // 滤镜正在切换
        filterChanging = true;
        // The filter is resolved off the calling thread while filterChanging is true. The worker
        // reads the field rather than the argument, so a code set in the meantime is the one
        // loaded.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                filterWrap = FilterManager.shared().getFilterWrap(TuSdkCamera.this.filterCode);
                gpuImage.setFilter(filterWrap.getFilter());

                // The follow-up runs on the main looper: the flag clears, the config view
                // refreshes, and the new filter's textures receive the current rotation.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setFilterChanging(false);

                        notifyFilterConfigView();
                        // 旋转纹理
                        rotateFilterTextures();
                    }
                });
            }
        }).start();
    }
    
    /**
     * 设置闪光灯模式
     * 
     * @param flashMode 闪光灯模式 {@link CameraHelper#FLASH_MODE_OFF} 
     * {@link CameraHelper#FLASH_MODE_ON} 
     * {@link CameraHelper#FLASH_MODE_AUTO} 
     */
    public void setFlashMode(String flashMode)
    {
        if (flashMode == null) return;
        // The mode is stored even when flash is unsupported or no camera is open, so getFlashMode
        // reports it until parameters exist. An open camera gets it applied immediately.
        this.flashMode = flashMode;
        if (!CameraHelper.canSupportFlash(context)) return;
        // 父对象状态
        Camera.Parameters parameters = getCameraParameters();
        if (parameters == null) return;
        // 设置闪光灯模式
        CameraHelper.setFlashMode(parameters, flashMode);
        if (camera != null) camera.setParameters(parameters);
    }
    
    /**
     * 设置对焦模式
     * 
     * @param focusMode 对焦模式
     * {@link CameraHelper#FOCUS_MODE_AUTO}
     * {@link CameraHelper#FOCUS_MODE_INFINITY}
     * {@link CameraHelper#FOCUS_MODE_CONTINUOUS_VIDEO}
     * {@link CameraHelper#FOCUS_MODE_FIXED}
     * {@link CameraHelper#FOCUS_MODE_MACRO}
     * {@link CameraHelper#FOCUS_MODE_CONTINUOUS_PICTURE}
     * {@link CameraHelper#FOCUS_MODE_EDOF}
     * 
     * @param point 自定义对焦中心点 范围在：0 - 1
     */
    public void setFocusMode(String focusMode, PointF point)
    {
        if (focusMode==null) return;
        // Stored before the parameter check, so a mode set without an open camera is still
        // returned by getFocusMode.
        this.focusMode = focusMode;
        
        // 父对象状态
        Camera.Parameters parameters = getCameraParameters();
        if (parameters == null) return;

        // 设置对焦模式
        CameraHelper.setFocusMode(parameters, focusMode, getCenterIfNull(point), cameraOrient);
        if (camera != null) camera.setParameters(parameters);
    }

    /**
     * 设置聚焦点
     *
     * @param point 自定义对焦中心点 范围在：0 - 1
     */
    public void setFocusPoint(PointF point)
    {
        // 父对象状态
        Camera.Parameters parameters = getCameraParameters();
        // Without parameters the point is dropped rather than saved for later.
        if (parameters == null) return;

        // 设置对焦模式
        CameraHelper.setFocusPoint(parameters, getCenterIfNull(point), cameraOrient);
        if (camera != null) camera.setParameters(parameters);

    }

    /**
     * 设置摄像对焦触摸控制视图
     * 
     * @param focusTouchViewId 对焦触摸视图 ID
     */
    public void setFocusTouchView(int focusTouchViewId)
    {
        // Id 0 means no view. The built view must be a TuFocusTouchView; anything else is logged
        // and ignored.
        if (focusTouchViewId == 0) return;
        View view = TuSdkViewHelper.buildView(context, focusTouchViewId, cameraView);
        if (view == null || view instanceof TuFocusTouchView == false) 
        {
            TLog.w("The setFocusTouchView must extend TuFocusTouchView: %s", view);
            return;
        }
        this.setFocusTouchView((TuFocusTouchView) view);
    }

    /**
     * 设置摄像对焦触摸控制视图
     * 
     * @param focusTouchView 对焦触摸视图
     */
    public void setFocusTouchView(TuFocusTouchView focusTouchView)
    {
        // Needs a container. Any previous view is removed and told it will be destroyed before the
        // new one takes its place.
        if (focusTouchView == null || cameraView == null) return;
        // 清除自定义视图
        if (this.focusTouchView != null)
        {
            cameraView.removeView(this.focusTouchView);
            this.focusTouchView.viewWillDestory();
        }
        // 添加滤镜视图
        this.focusTouchView = focusTouchView;
        // The new view receives this camera and the current settings before it is added on top,
        // filling the container.
        this.focusTouchView.setCamera(this);
        this.focusTouchView.setEnableLongTouchCapture(this.isEnableLongTouchCapture());
        this.focusTouchView.setEnableFocusBeep(this.isEnableFocusBeep());
        this.focusTouchView.setEnableContinueFoucs(this.isEnableContinueFoucs());
        this.focusTouchView.setRegionViewColor(getRegionViewColor());
        this.focusTouchView.setRegionRatio(getRegionRatio());
        this.focusTouchView.setEnableFilterConfig(isEnableFilterConfig());

        cameraView.addView(this.focusTouchView,  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /** 
     * 设置是否输出图片数据
     * <p>
     * 是否输出图片数据，如果输出图片数据，该状态下将不会为滤镜解析图片参数信息。快速拍摄图片请开启该属性
     * </p>
     * 
     * @param outputImageData 是否输出图片数据
     */
    public void setOutputImageData(boolean outputImageData)
    {
        this.outputImageData = outputImageData;
    }
    
    /** 
     * 设置输出大小
     * 
     * @param outputSize 输出大小
     */
    public void setOutputSize(TuSdkSize outputSize)
    {
        // Rejected when minSize() reports zero width, keeping the previous size. With an open
        // camera the picture size is applied at once; otherwise start picks it up.
        if (outputSize == null || outputSize.minSize().width == 0) return;
        this.outputSize = outputSize;

        // 父对象状态
        if (camera == null || cameraParameters == null)  return;

        CameraHelper.setPictureSize(context, cameraParameters, this.outputSize);
        camera.setParameters(cameraParameters);
    }
    
    /**
     * 设置预览缩放比例
     * 
     * @param previewEffectScale 预览缩放比例
     */
    public void setPreviewEffectScale(float previewEffectScale)
    {
        // Stored unclamped; getPreviewEffectScale clamps it, and it affects only the next start.
        this.previewEffectScale = previewEffectScale;
    }

    /**
     * 设置图片比例
     *
     * @param ratio 图片比例
     */
    public void setRegionRatio(float ratio) {
        regionRatio = ratio;
        if (this.getFocusTouchView() != null){
            this.getFocusTouchView().setRegionRatio(this.regionRatio);
        }

    }

    /**
     * 设置图片比例
     *
     * @param ratio 图片比例
     */
    public void changeRegionRatio(float ratio) {
        regionRatio = ratio;
        if (this.getFocusTouchView() != null){
            // Stores the same field as setRegionRatio but forwards it through the view's
            // changeRegionRatio instead of setRegionRatio.
            this.getFocusTouchView().changeRegionRatio(regionRatio);
        }
    }

    /**
     * 设置分割线颜色
     *
     * @param regionViewColor 分割线颜色
     */
    public void setRegionViewColor(int regionViewColor) {
        this.regionViewColor = regionViewColor;
        if (this.getFocusTouchView() != null){
            this.getFocusTouchView().setRegionViewColor(this.regionViewColor);
        }
    }

    /** 
     * 设置摄像头参数是否使用统一的摄像头参数
     * <p>
     * 每台设备对于摄像头参数的使用不一样，严格控制摄像头参数可以保证使用最佳，但是有些摄像头有特殊性，
     * 使用统一的摄像头参数可以保证最大兼容性
     * </p>
     * 
     * @param unifiedParameters 默认为： false
     */
    public void setUnifiedParameters(boolean unifiedParameters)
    {
        // Read only by start, so it takes effect the next time the camera opens.
        this.unifiedParameters = unifiedParameters;
    }



}
