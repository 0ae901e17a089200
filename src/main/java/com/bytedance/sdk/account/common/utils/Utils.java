/*
 * Scales a dp value to pixels using the display density.
 */
package com.bytedance.sdk.account.common.utils;

import android.content.Context;

/**
 * 公用类
 */
public class Utils {

    /**
     * dp 转化为 像素
     */
    public static float dip2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

}
