/*
 * Stand-in for TuSDK's FilterParameter (the SDK is not served): the adjustable values of a filter.
 * The filters of this stand-in have none, so no instance is ever made; the type is what a capture
 * result carries.
 */
package org.lasque.tusdk.core.gpuimage.extend;

public class FilterParameter
{
}
