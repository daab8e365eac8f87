/*
 * Small reads of the device: today's date with a fixed US locale so its digits stay Latin, and the
 * running API level.
 */
package com.pellaro.aoao.utils;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SystemUtils {

	/** Today as "yyyy-MM-dd", always 10 characters. */
	public static String getSysDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	public static int getSystemVersion() {
		return Build.VERSION.SDK_INT;
	}
}
