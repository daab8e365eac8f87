/*
 * Stand-in for TuSDK's TuSdkSurfaceView (the SDK's OpenGL view is not rebuilt): a plain SurfaceView
 * that the camera draws its preview on directly (see TuSdkGPUImage).
 */
package org.lasque.tusdk.core.view;

import android.content.Context;
import android.view.SurfaceView;

public class TuSdkSurfaceView extends SurfaceView
{
    public TuSdkSurfaceView(Context context)
    {
        super(context);
    }

    /**
     * GLSurfaceView's render modes. The camera itself draws each preview frame on this surface, so
     * there is no rendering to drive: after a capture the camera stops its preview by itself and
     * TuSdkCamera.resume starts it again.
     */
    public void setRenderMode(int renderMode)
    {
    }
}
