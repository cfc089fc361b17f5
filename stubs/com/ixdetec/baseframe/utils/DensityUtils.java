// Stand-in for com.ixdetec.baseframe.utils.DensityUtils (not served): dp to px.
package com.ixdetec.baseframe.utils;

import android.content.Context;

public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
