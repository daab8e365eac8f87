/*
 * Stand-in for TuSDK's TuSdk facade (the SDK is not served): makes the light camera and reports the
 * filter manager ready. The stand-in needs no app key and loads no filter bundle.
 */
package org.lasque.tusdk.core;

import android.content.Context;
import android.widget.RelativeLayout;

import org.lasque.tusdk.core.gpuimage.extend.FilterManager;
import org.lasque.tusdk.core.utils.hardware.TuSdkCamera;

public class TuSdk
{
    /**
     * @param cameraPosition {@link android.hardware.Camera.CameraInfo#CAMERA_FACING_BACK} or FRONT
     * @param cameraView 相机容器
     */
    public static TuSdkCamera camera(Context context, int cameraPosition, RelativeLayout cameraView)
    {
        if (context == null) return null;
        return new TuSdkCamera(context, cameraPosition, cameraView);
    }

    /** 滤镜管理器已就绪时通知委托 */
    public static void checkFilterManager(FilterManager.FilterManagerDelegate delegate)
    {
        if (delegate != null) delegate.onFilterManagerInited(FilterManager.shared());
    }
}
