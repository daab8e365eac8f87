/*
 * View manager that exposes EditTextView to JavaScript and maps props onto it: text, colours, font
 * size, line limit, emoji insertion and keyboard visibility. Text from "value" and "emoji" is
 * turned into emoji text at the view's current emojiSize. The input method service is fetched when
 * a view is created and is reused by the hideKeyboard prop.
 */
package com.pellaro.react;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.view.inputmethod.InputMethodManager;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.pellaro.aoao.MainActivity;
import com.pellaro.utils.Emojis;

public class EditTextViewManager extends SimpleViewManager {

    /**
     * Set in createViewInstance and shared by every view this manager creates.
     */
    InputMethodManager inputMethodManager;
    public static final int defaultMaxLines = 4;

    @Override
    public String getName() {
        return "GRNEditTextView";
    }

    @Override
    public EditTextView createViewInstance(ThemedReactContext context) {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return new EditTextView(context);
    }

    /**
     * defaultInt applies the default of 4 when JavaScript gives no value.
     */
    @ReactProp(name = "maxLines", defaultInt = defaultMaxLines)
    public void setMaxLines(EditTextView editText,int maxLines){
        editText.setMaxLines(maxLines);
    }

    @ReactProp(name = "underlineColorAndroid")
    public void setUnderlineColorAndroid(EditTextView editText, String underlineColor) {
        if (underlineColor == null) return;
        // "transparent" is swapped for an alpha-zero hex colour before parsing; the value sets the
        // whole background colour.
        underlineColor = underlineColor.equals("transparent") ? "#00ffffff" : underlineColor;
        editText.setBackgroundColor(Color.parseColor(underlineColor));
    }

    @ReactProp(name = "value")
    public void setValue(EditTextView editText, String value) {
        // Setting the text fires the view's afterTextChanged event.
        editText.setText(Emojis.getTextWithEmoji(editText.getContext(), value, editText.emojiSize));
    }

    @ReactProp(name = "color")
    public void setColor(EditTextView editText, String color) {
        // Color.parseColor throws IllegalArgumentException on an unrecognised string.
        editText.setTextColor(Color.parseColor(color));
    }

    @ReactProp(name = "fontSize")
    public void setFontSize(EditTextView editText, float fontSize) {
        editText.setTextSize(fontSize);
    }

    @ReactProp(name = "emojiSize")
    public void setEmojiSize(EditTextView editText, float emojiSize) {
        // Affects only later conversions; text already shown is not redrawn.
        editText.emojiSize = emojiSize;
    }

    @ReactProp(name = "hideKeyboard")
    public void setHideKeyboard(EditTextView editText, int tempKey){
        // As an int, 0xFFFFFFFF is -1: -1 focuses this field and toggles the soft keyboard, and
        // any other value hides the keyboard from the focused window.
        if (tempKey != 0xFFFFFFFF) {
            // getCurrentFocus is null when no view has focus, so hiding is skipped then.
            if(MainActivity.activity.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(MainActivity.activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else{
            editText.requestFocus();
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @ReactProp(name = "emoji")
    public void setEmoji(EditTextView editText, String emoji) {
        if (emoji == null || emoji.length() == 0)
            return;

        String old = editText.getText().toString();
        int selectIndex = editText.getSelectionStart();    // 光标的位置

        // Example: with "abc" and the cursor at 3, the emoji is appended; with the cursor at 1, it
        // is inserted after "a".
        if (old.length() == selectIndex) {
            editText.append(Emojis.getTextWithEmoji(editText.getContext(), emoji, editText.emojiSize));
        } else {
            Editable edit = editText.getEditableText();
            edit.insert(selectIndex, Emojis.getTextWithEmoji(editText.getContext(), emoji, editText.emojiSize));
        }
    }

}
