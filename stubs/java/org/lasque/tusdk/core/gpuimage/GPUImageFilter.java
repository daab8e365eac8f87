/*
 * Stand-in for TuSDK's GPUImageFilter (the GPU part is not rebuilt): the preview shows the camera's
 * frames as they come, so a filter here draws nothing; FilterManager applies the filter of a code
 * to captured pictures on the CPU.
 */
package org.lasque.tusdk.core.gpuimage;

public class GPUImageFilter
{
}
