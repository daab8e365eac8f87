/*
 * Multi-line input field used as a React Native view that reports text, height and focus to
 * JavaScript as global device events. After each edit it sends the text, plus a height while the
 * line count stays within maxLines. Past that limit it sends no height and scrolls to keep the
 * last lines in view. setMaxLines is overridden so the watcher can compare against the current
 * limit.
 */
package com.pellaro.react;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;

public class EditTextView extends EditText {

    ThemedReactContext context;

    /**
     * Holds the manager's default of 4 until the maxLines prop sets it.
     */
    int maxLines = EditTextViewManager.defaultMaxLines;

    public float emojiSize = 30;  // 设置表情的大小

    /**
     * Lets the anonymous listeners below refer to the view.
     */
    EditTextView me = this;

    public EditTextView(final ThemedReactContext context) {
        super(context);

        this.context = context;

        this.setMinHeight(40);
        this.setPadding(0, 0, 0, 0);
        this.setImeOptions(EditorInfo.IME_ACTION_DONE);

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int lineCount = me.getLineCount();
                WritableMap params = Arguments.createMap();
                params.putString("text", me.getText().toString());
                // Example: line height 20 and 3 lines with maxLines 4 sends "60"; at 6 lines no
                // height is sent and the view scrolls to 20 × (6 − 4) = 40.
                if (lineCount <= maxLines) {
                    params.putString("height", (lineCount * me.getLineHeight()) + "");
                } else {
                    int index = me.getSelectionStart();    // 光标的位置
                    // Scrolling only when the cursor is at the end keeps edits in the middle of
                    // the text from jumping out of view.
                    if (index == me.getText().length()) {   // 光标在文字末尾 才去滚动
                        me.scrollTo(0, me.getLineHeight() * (lineCount - maxLines));
                    }
                }
                // Raised after every change, with or without a height.
                me.raiseEvent("GRNEditTextView-afterTextChanged", params);
            }

        });
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                WritableMap params = Arguments.createMap();
                // Focus is sent as 1 or 0.
                params.putInt("hasFocus", hasFocus ? 1 : 0);
                me.raiseEvent("GRNEditTextView-onFocusChange", params);
            }
        });
    }

    @Override
    public void setMaxLines(int maxLines) {
        // A copy of the limit is kept because the text watcher uses it.
        this.maxLines = maxLines;
        super.setMaxLines(maxLines);
    }

    @ReactMethod
    public void clear() {
        // Emptying the text also fires afterTextChanged, so JavaScript gets an event with empty
        // text.
        this.setText(null);
    }

    private void raiseEvent(String event, Object param) {
        // Events go through the global emitter without a view id, so all instances raise the same
        // event names.
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(event, param);
    }
}
