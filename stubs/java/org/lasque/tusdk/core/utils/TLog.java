/*
 * Stand-in for TuSDK's TLog (the SDK is not served): String.format style logging over android.util.Log.
 */
package org.lasque.tusdk.core.utils;

import android.util.Log;

public class TLog
{
    private static final String TAG = "TuSdk";

    public static void d(String format, Object... args)
    {
        Log.d(TAG, String.format(format, args));
    }

    public static void w(String format, Object... args)
    {
        Log.w(TAG, String.format(format, args));
    }

    public static void e(String format, Object... args)
    {
        Log.e(TAG, String.format(format, args));
    }

    public static void e(Throwable throwable, String format, Object... args)
    {
        Log.e(TAG, String.format(format, args), throwable);
    }
}
