/*
 * Stand-in for TuSDK's ContextUtils (the SDK is not served): the screen size of a context.
 */
package org.lasque.tusdk.core.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import org.lasque.tusdk.core.struct.TuSdkSize;

public class ContextUtils
{
    /** 屏幕尺寸（像素），方向如设备当前所报 */
    public static TuSdkSize getScreenSize(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new TuSdkSize(metrics.widthPixels, metrics.heightPixels);
    }
}
