/*
 * Stand-in for TuSDK's TuSdkGPUImage (the SDK's GPU renderer is not rebuilt): passes the camera's
 * frames through unfiltered by giving the camera the surface view as its preview display, turned by
 * the display orientation. It reports start to its listener once the surface exists (that is what
 * opens TuSdkCamera's camera), and hands the surface back to a set-up camera when the surface is
 * made again.
 */
package org.lasque.tusdk.core.gpuimage.extend;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

import org.lasque.tusdk.core.gpuimage.GPUImage;
import org.lasque.tusdk.core.gpuimage.GPUImageFilter;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.view.TuSdkSurfaceView;

public class TuSdkGPUImage extends GPUImage implements SurfaceHolder.Callback
{
    private TuSdkSurfaceView surfaceView;
    private OnGPUImageStartListener startListener;
    private Camera camera;
    private GPUImageFilter filter;
    private boolean flippedHorizontally;
    private boolean flippedVertically;

    public TuSdkGPUImage(Context context)
    {
        super(context);
    }

    public void setGLSurfaceView(TuSdkSurfaceView surfaceView)
    {
        this.surfaceView = surfaceView;
        surfaceView.getHolder().addCallback(this);
    }

    public void setStartListener(OnGPUImageStartListener startListener)
    {
        this.startListener = startListener;
    }

    /** The stand-in keeps no frames, so it makes no screenshots. */
    public void setScreenshotListener(OnGPUImageScreenshotListener screenshotListener)
    {
    }

    /** 解除上一个摄像头 */
    public synchronized void deleteImage()
    {
        camera = null;
    }

    /**
     * 开始显示摄像头画面
     *
     * @param degrees 画面顺时针旋转角度
     * @param flipHorizontal 是否左右翻转（前置摄像头的预览本已镜像）
     */
    public synchronized void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical)
    {
        this.camera = camera;
        flippedHorizontally = flipHorizontal;
        flippedVertically = flipVertical;
        try
        {
            camera.setDisplayOrientation(degrees);
            attachSurface();
            camera.startPreview();
        }
        catch (RuntimeException e)
        {
            TLog.e(e, "setUpCamera");
        }
    }

    private void attachSurface()
    {
        SurfaceHolder holder = surfaceView == null ? null : surfaceView.getHolder();
        Surface surface = holder == null ? null : holder.getSurface();
        if (surface == null || !surface.isValid()) return;
        try
        {
            camera.setPreviewDisplay(holder);
        }
        catch (IOException e)
        {
            TLog.e(e, "setPreviewDisplay");
        }
    }

    public boolean isFlippedHorizontally()
    {
        return flippedHorizontally;
    }

    public boolean isFlippedVertically()
    {
        return flippedVertically;
    }

    public GPUImageFilter getFilter()
    {
        return filter;
    }

    /** 滤镜只影响拍摄的图片（FilterManager.process），预览不加滤镜 */
    public void setFilter(GPUImageFilter filter)
    {
        this.filter = filter;
    }

    /** 当前滤镜的参数：替代滤镜没有参数 */
    public FilterParameter getfilterParams()
    {
        return null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        synchronized (this)
        {
            if (camera != null)
            {
                // 摄像头已设置：重新显示
                try
                {
                    camera.setPreviewDisplay(holder);
                    camera.startPreview();
                }
                catch (IOException | RuntimeException e)
                {
                    // released meanwhile
                    TLog.e(e, "surfaceCreated");
                }
                return;
            }
        }
        if (startListener != null) startListener.onStart();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder)
    {
        if (camera == null) return;
        try
        {
            camera.stopPreview();
            camera.setPreviewDisplay(null);
        }
        catch (IOException | RuntimeException e)
        {
            TLog.e(e, "surfaceDestroyed");
        }
    }
}
