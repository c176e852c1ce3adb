/*
 * Converts dp to whole pixels with rounding: 10dp at density 1.5 gives 15.5, then 15.
 */
package com.torrarel.utils;

import android.content.Context;

/**
 * 尺寸转换
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
