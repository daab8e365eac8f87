/*
 * FrameLayout that inflates el_msg_list_view_header into itself when constructed, usable from code
 * or XML; the one-argument constructor passes null attributes.
 */
package com.pellaro.aoao.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pellaro.aoao.R;

public class MsgListViewHeader extends FrameLayout {

    public MsgListViewHeader(Context context) {
        this(context, null);
    }

    public MsgListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.el_msg_list_view_header, this, true);

    }

}
