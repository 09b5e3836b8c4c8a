package com.garbevan.cleaner.security.aisecurity.util;

import android.content.Context;

public class DensityUtil {

    /**
     * dp to pixels, rounded, e.g. 230 at density 2.0 gives 460.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
