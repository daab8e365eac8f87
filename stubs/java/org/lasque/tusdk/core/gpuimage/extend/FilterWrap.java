/*
 * Stand-in for TuSDK's FilterWrap (the SDK is not served): the filter of one code.
 */
package org.lasque.tusdk.core.gpuimage.extend;

import org.lasque.tusdk.core.gpuimage.GPUImageFilter;
import org.lasque.tusdk.core.gpuimage.Rotation;

public class FilterWrap
{
    private final GPUImageFilter filter = new GPUImageFilter();

    public GPUImageFilter getFilter()
    {
        return filter;
    }

    /**
     * Turns the filter's extra input textures with the device. The stand-in filters have a single
     * input (the camera frame), so there is nothing to turn.
     */
    public void rotationTextures(Rotation rotation, boolean flipHorizontally, boolean flipVertically)
    {
    }
}
