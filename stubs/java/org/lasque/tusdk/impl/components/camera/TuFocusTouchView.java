/*
 * Stand-in for TuSDK's TuFocusTouchView (the SDK's touch overlay is not rebuilt): the view that
 * TuSdkCamera would lay over its preview for tap-to-focus, the focus ring, the region mask and the
 * filter settings. The app attaches none, so this plain view draws and does nothing.
 */
package org.lasque.tusdk.impl.components.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import org.lasque.tusdk.core.gpuimage.GPUImageFilter;
import org.lasque.tusdk.core.utils.hardware.TuSdkCamera;

public class TuFocusTouchView extends RelativeLayout
{
    public TuFocusTouchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setCamera(TuSdkCamera camera)
    {
    }

    public void cameraStateChanged(TuSdkCamera camera, TuSdkCamera.CameraState state)
    {
    }

    public void notifyFilterConfigView(GPUImageFilter filter)
    {
    }

    public void showRangeView()
    {
    }

    public void setRangeViewFoucsState(boolean success)
    {
    }

    public void viewWillDestory()
    {
    }

    public void setEnableLongTouchCapture(boolean enable)
    {
    }

    public void setEnableFocusBeep(boolean enable)
    {
    }

    public void setEnableContinueFoucs(boolean enable)
    {
    }

    public void setEnableFilterConfig(boolean enable)
    {
    }

    public void setRegionViewColor(int color)
    {
    }

    public void setRegionRatio(float ratio)
    {
    }

    public void changeRegionRatio(float ratio)
    {
    }
}
