/*
 * Stand-in for TuSDK's BitmapHelper (the SDK is not served): decodes captured JPEG bytes and turns,
 * crops and scales the picture on the CPU with android.graphics.
 */
package org.lasque.tusdk.core.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import org.lasque.tusdk.core.struct.TuSdkSize;

public class BitmapHelper
{
    /**
     * @param imageData JPEG (or PNG) bytes
     * @param mutable 是否返回可修改的图片
     * @return null when the bytes hold no image
     */
    public static Bitmap imageDecode(byte[] imageData, boolean mutable)
    {
        if (imageData == null || imageData.length == 0) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = mutable;
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
    }

    /**
     * Turns the image upright by orientation, cuts the centre to the ratio (width / height; 0 takes
     * the ratio of outputSize) and scales it down to fit outputSize (never up).
     *
     * @param recycle 是否回收原图
     */
    public static Bitmap imageCorpResize(Bitmap image, TuSdkSize outputSize, float ratio, ImageOrientation orientation, boolean recycle)
    {
        if (image == null) return null;
        boolean validOutput = outputSize != null && outputSize.width > 0 && outputSize.height > 0;
        int degree = orientation == null ? 0 : orientation.getDegree();
        boolean turned = degree % 180 != 0;
        // 旋转后的尺寸
        int width = turned ? image.getHeight() : image.getWidth();
        int height = turned ? image.getWidth() : image.getHeight();

        if (ratio <= 0) ratio = validOutput ? outputSize.width / (float) outputSize.height : width / (float) height;
        int cropWidth = width;
        int cropHeight = Math.round(width / ratio);
        if (cropHeight > height)
        {
            cropHeight = height;
            cropWidth = Math.min(width, Math.round(height * ratio));
        }

        float scale = 1;
        if (validOutput) scale = Math.min(1, Math.min(outputSize.width / (float) cropWidth, outputSize.height / (float) cropHeight));

        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        if (orientation != null && orientation.isMirrored()) matrix.postScale(-1, 1);
        matrix.postScale(scale, scale);

        // The cut is centred, so it is the same region before and after turning the image.
        int sourceWidth = turned ? cropHeight : cropWidth;
        int sourceHeight = turned ? cropWidth : cropHeight;
        Bitmap result = Bitmap.createBitmap(image, (image.getWidth() - sourceWidth) / 2, (image.getHeight() - sourceHeight) / 2,
                                            sourceWidth, sourceHeight, matrix, true);
        if (recycle && result != image) image.recycle();
        return result;
    }
}
