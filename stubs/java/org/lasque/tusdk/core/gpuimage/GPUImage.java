/*
 * Stand-in for TuSDK's GPUImage base (the SDK's GPU part is not served and is not rebuilt): names
 * the listeners that TuSdkGPUImage reports to.
 */
package org.lasque.tusdk.core.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage
{
    /** GPUImage 已可显示画面 */
    public interface OnGPUImageStartListener
    {
        void onStart();
    }

    /** GPUImage 截屏 */
    public interface OnGPUImageScreenshotListener
    {
        void onScreenshot(Bitmap bitmap);
    }

    public GPUImage(Context context)
    {
    }
}
