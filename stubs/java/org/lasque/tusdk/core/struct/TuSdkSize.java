/*
 * Stand-in for TuSDK's TuSdkSize (the SDK is not served): a width and height in pixels.
 */
package org.lasque.tusdk.core.struct;

public class TuSdkSize
{
    public int width;
    public int height;

    public TuSdkSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    /** 最小边长的正方形；宽或高为 0 时宽为 0 */
    public TuSdkSize minSize()
    {
        int side = Math.min(width, height);
        return new TuSdkSize(side, side);
    }

    @Override
    public String toString()
    {
        return width + "x" + height;
    }
}
