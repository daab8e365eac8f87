/*
 * Stand-in for TuSDK's ExifHelper (the SDK is not served): reads the Exif data of JPEG bytes.
 */
package org.lasque.tusdk.core.utils.image;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.lasque.tusdk.core.utils.TLog;

public class ExifHelper
{
    /** @return null when there are no bytes or they hold no readable image */
    public static ExifInterface getExifInterface(byte[] imageData)
    {
        if (imageData == null || imageData.length == 0) return null;
        try
        {
            return new ExifInterface(new ByteArrayInputStream(imageData));
        }
        catch (IOException e)
        {
            TLog.e(e, "getExifInterface");
            return null;
        }
    }
}
