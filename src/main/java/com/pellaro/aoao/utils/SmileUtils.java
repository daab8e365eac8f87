/*
 * Turns emoji keys in text into pictures. getSmiledText finds each "[ee_N]", checks it with
 * containsKey, and lays an ImageSpan of the drawable named "ee_N" over the key. All other text is
 * left as it was.
 */
package com.pellaro.aoao.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoji: each is typed as its key, e.g. "[ee_3]", and shown as the drawable ee_3. The chat
 * input finds a key by its field name.
 */
public class SmileUtils {

	public static final String ee_1 = "[ee_1]", ee_2 = "[ee_2]", ee_3 = "[ee_3]", ee_4 = "[ee_4]", ee_5 = "[ee_5]";
	public static final String ee_6 = "[ee_6]", ee_7 = "[ee_7]", ee_8 = "[ee_8]", ee_9 = "[ee_9]", ee_10 = "[ee_10]";
	public static final String ee_11 = "[ee_11]", ee_12 = "[ee_12]", ee_13 = "[ee_13]", ee_14 = "[ee_14]", ee_15 = "[ee_15]";
	public static final String ee_16 = "[ee_16]", ee_17 = "[ee_17]", ee_18 = "[ee_18]", ee_19 = "[ee_19]", ee_20 = "[ee_20]";
	public static final String ee_21 = "[ee_21]", ee_22 = "[ee_22]", ee_23 = "[ee_23]", ee_24 = "[ee_24]", ee_25 = "[ee_25]";
	public static final String ee_26 = "[ee_26]", ee_27 = "[ee_27]", ee_28 = "[ee_28]", ee_29 = "[ee_29]", ee_30 = "[ee_30]";
	public static final String ee_31 = "[ee_31]", ee_32 = "[ee_32]", ee_33 = "[ee_33]", ee_34 = "[ee_34]", ee_35 = "[ee_35]";
	public static final String ee_36 = "[ee_36]", ee_37 = "[ee_37]", ee_38 = "[ee_38]", ee_39 = "[ee_39]", ee_40 = "[ee_40]";
	public static final String ee_41 = "[ee_41]", ee_42 = "[ee_42]", ee_43 = "[ee_43]", ee_44 = "[ee_44]", ee_45 = "[ee_45]";

	/**
	 * Its length sets the highest number containsKey accepts, here 45.
	 */
	public static final String[] visibleEEs = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32", "33", "34", "35", "36", "37", "38", "39", "40", "41", "42", "43", "44", "45" };

	/**
	 * Group 1 is the number, so "[ee_12]" gives "12".
	 */
	private static final Pattern KEY = Pattern.compile("\\[ee_(\\d+)\\]");

	public static Spannable getSmiledText(Context context, CharSequence text) {
		// The spans go on a new Spannable copy of the text, whose match positions are the same as
		// in the original.
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		Matcher matcher = KEY.matcher(text);
		while (matcher.find()) {
			if (containsKey(matcher.group())) {
				int resId = context.getResources().getIdentifier("ee_" + matcher.group(1), "drawable", context.getPackageName());
				// The span covers the whole key ("hi [ee_3]" spans 3 to 9) and is exclusive at
				// both ends, so text typed next to it is not pictured.
				spannable.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	public static boolean containsKey(String key) {
		// matches needs the whole string to be one key, unlike find in getSmiledText.
		Matcher matcher = KEY.matcher(key);
		if (!matcher.matches())
			return false;
		int number = Integer.parseInt(matcher.group(1));
		// Keys outside 1..45, such as "[ee_0]" or "[ee_46]", stay plain text.
		return number >= 1 && number <= visibleEEs.length;
	}
}
