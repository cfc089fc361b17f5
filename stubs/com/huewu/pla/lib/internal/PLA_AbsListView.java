// Stand-in for com.huewu.pla (not served): the base of the waterfall list, here a plain ListView.
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PLA_AbsListView extends ListView {

    public PLA_AbsListView(Context context) {
        super(context);
    }

    public PLA_AbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Layout parameters of the list's rows and header views. */
    public static class LayoutParams extends android.widget.AbsListView.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, int viewType) {
            super(width, height, viewType);
        }
    }
}
