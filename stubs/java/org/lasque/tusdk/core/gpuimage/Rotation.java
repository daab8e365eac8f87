/*
 * Stand-in for TuSDK's gpuimage Rotation (the SDK is not served): a texture rotation in quarter turns.
 */
package org.lasque.tusdk.core.gpuimage;

public enum Rotation
{
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /** 0 or 360, 90, 180, 270 */
    public static Rotation fromInt(int rotation)
    {
        switch (rotation)
        {
        case 0:
        case 360:
            return NORMAL;
        case 90:
            return ROTATION_90;
        case 180:
            return ROTATION_180;
        case 270:
            return ROTATION_270;
        default:
            throw new IllegalArgumentException(rotation + " is not a multiple of 90 between 0 and 360");
        }
    }
}
