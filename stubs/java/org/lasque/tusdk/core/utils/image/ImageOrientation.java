/*
 * Stand-in for TuSDK's ImageOrientation (the SDK is not served): how a captured picture must be
 * turned to stand upright. The degrees are the clockwise rotation to apply; a mirrored value is
 * also flipped left to right after the rotation. Camera1 gives the front camera's JPEG as the scene
 * is (not as the mirrored preview shows it), so flipping a front-camera picture makes it match the
 * preview: TuSdkCameraPictureCallback asks for it unless the front camera's mirror is disabled.
 */
package org.lasque.tusdk.core.utils.image;

public enum ImageOrientation
{
    Up(0, false), Right(90, false), Down(180, false), Left(270, false),
    UpMirrored(0, true), RightMirrored(90, true), DownMirrored(180, true), LeftMirrored(270, true);

    private final int degree;
    private final boolean mirrored;

    ImageOrientation(int degree, boolean mirrored)
    {
        this.degree = degree;
        this.mirrored = mirrored;
    }

    /** 顺时针旋转角度 */
    public int getDegree()
    {
        return degree;
    }

    /** 是否需要左右翻转 */
    public boolean isMirrored()
    {
        return mirrored;
    }

    /**
     * @param degree 顺时针旋转角度，取最接近的 90 度倍数
     * @param mirrored 是否左右翻转
     */
    public static ImageOrientation getValue(int degree, boolean mirrored)
    {
        int quarter = ((Math.round(degree / 90f) % 4) + 4) % 4;
        return values()[quarter + (mirrored ? 4 : 0)];
    }
}
