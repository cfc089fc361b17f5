package com.evlevel.fanspiedemo.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 手机号输入框：输入时按 3-4-4 自动加空格（如 "138 0000 0001"），带清除按钮。
 */
public class NumberClearEditText extends ClearEditText {
    private boolean mFormatting = false;

    public NumberClearEditText(Context context) {
        super(context);
    }

    public NumberClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onTextChanged(CharSequence s, int start, int before, int after) {
        super.onTextChanged(s, start, before, after);
        if (mFormatting) {
            return;
        }
        String digits = s.toString().replaceAll(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        if (!sb.toString().equals(s.toString())) {
            mFormatting = true;
            setText(sb.toString());
            setSelection(sb.length());
            mFormatting = false;
        }
    }
}
