/*
 * A FrameLayout subclass with the three standard view constructors, the two-argument one passing a
 * defStyleAttr of 0, and an ImageView field that starts null.
 */
package com.pellaro.aoao.element;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MsgView extends FrameLayout {
    ImageView imageView = null;
    public MsgView(Context context) {
        super(context);
    }

    public MsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
