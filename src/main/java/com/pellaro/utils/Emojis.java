/*
 * Turns bracketed codes in text into inline images of the drawable that has the same name.
 */
package com.pellaro.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Emojis {
    // 表情码 [名称] 对应同名的 drawable，换成 emojiSize 大小的图片
    private static final Pattern CODE = Pattern.compile("\\[([a-z0-9_]+)\\]");

    /**
     * Null text gives an empty string. A code with no matching drawable, where getIdentifier
     * returns 0, stays as plain text. Each image is a square of emojiSize pixels, truncated to
     * int, and covers the whole code including its brackets.
     */
    public static CharSequence getTextWithEmoji(Context context, String text, float emojiSize) {
        if (text == null) {
            return "";
        }
        Spannable spannable = new SpannableString(text);
        Matcher matcher = CODE.matcher(text);
        while (matcher.find()) {
            int resId = context.getResources().getIdentifier(matcher.group(1), "drawable", context.getPackageName());
            if (resId == 0) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resId, null);
            drawable.setBounds(0, 0, (int) emojiSize, (int) emojiSize);
            spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
