// Stand-in for the BQMM emoji SDK's keyboard (not served): a panel of emoji keys, filled by BQMM.load.
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

public class BQMMKeyboard extends GridLayout {

    public BQMMKeyboard(Context context) {
        this(context, null);
    }

    public BQMMKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(6);
    }

    public void showKeyboard() {
        setVisibility(VISIBLE);
    }

    public void hideKeyboard() {
        setVisibility(GONE);
    }

    public boolean isKeyboardVisible() {
        return getVisibility() == VISIBLE;
    }
}
