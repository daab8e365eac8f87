/*
 * Stand-in for TuSDK's TuSdkOrientationEventListener (the SDK is not served): reports the device
 * orientation rounded to 0, 90, 180 or 270 degrees, each time it changes, while enabled.
 */
package org.lasque.tusdk.core.listener;

import android.content.Context;
import android.os.Handler;
import android.view.OrientationEventListener;

public class TuSdkOrientationEventListener extends OrientationEventListener
{
    /** 设备方向变更委托 */
    public interface TuSdkOrientationDelegate
    {
        void onOrientationChanged(int newOrientation, int fromOrientation);
    }

    private TuSdkOrientationDelegate delegate;
    private Handler handler;
    private int orientation;

    public TuSdkOrientationEventListener(Context context)
    {
        super(context);
    }

    /**
     * @param handler the delegate is told on this handler's thread, or on the sensor's thread when
     *                null
     */
    public void setDelegate(TuSdkOrientationDelegate delegate, Handler handler)
    {
        this.delegate = delegate;
        this.handler = handler;
    }

    @Override
    public void onOrientationChanged(int degrees)
    {
        if (degrees == ORIENTATION_UNKNOWN) return;
        final int rounded = (Math.round(degrees / 90f) * 90) % 360;
        if (rounded == orientation) return;
        final int from = orientation;
        orientation = rounded;
        final TuSdkOrientationDelegate delegate = this.delegate;
        if (delegate == null) return;
        if (handler == null)
        {
            delegate.onOrientationChanged(rounded, from);
            return;
        }
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                delegate.onOrientationChanged(rounded, from);
            }
        });
    }
}
