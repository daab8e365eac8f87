/*
 * Stand-in for TuSDK's TuSdkResult (the SDK is not served): what a capture hands to the camera's
 * listener.
 */
package org.lasque.tusdk.core;

import android.graphics.Bitmap;

import androidx.exifinterface.media.ExifInterface;

import org.lasque.tusdk.core.gpuimage.extend.FilterParameter;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.image.ImageOrientation;

public class TuSdkResult
{
    /** 原始图片方向 */
    public ImageOrientation imageOrientation;
    /** 原始图片数据 */
    public byte[] imageData;
    /** 输出大小 */
    public TuSdkSize outputSize;
    /** 图片比例，0 为输出大小的比例 */
    public float imageSizeRatio;
    /** 滤镜代号 */
    public String filterCode;
    /** 滤镜参数 */
    public FilterParameter filterParams;
    /** 图片 Exif 信息 */
    public ExifInterface metadata;
    /** 处理后的图片 */
    public Bitmap image;

    /** 图片已转正：把方向与尺寸写入 Exif 信息 */
    public void fixedMetadata()
    {
        if (metadata == null) return;
        metadata.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_NORMAL));
        if (image == null) return;
        metadata.setAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION, Integer.toString(image.getWidth()));
        metadata.setAttribute(ExifInterface.TAG_PIXEL_Y_DIMENSION, Integer.toString(image.getHeight()));
    }
}
