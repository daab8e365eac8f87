/*
 * Stand-in for TuSDK's TuSdkViewHelper (the SDK is not served): builds a view from a layout.
 */
package org.lasque.tusdk.core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TuSdkViewHelper
{
    /** 由布局创建视图（不加入 parent） */
    public static View buildView(Context context, int layoutId, ViewGroup parent)
    {
        if (context == null || layoutId == 0) return null;
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }
}
