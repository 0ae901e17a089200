/*
 * Converts dp to px with the system display density, which is read on every call. dp2px rounds,
 * e.g. 3 dp at density 2.75 gives 8.25 and then 8, while the Float forms keep the fraction.
 */
package com.valreria.business.markdown.impl.common.utils

import android.content.res.Resources

private val density: Float
    get() = Resources.getSystem().displayMetrics.density

fun Int.dp2px(): Int = Math.round(this * density)

fun Int.dp2pxFloat(): Float = this * density

fun Float.dp2pxFloat(): Float = this * density

/**
 * Recomputed on each read, e.g. dp_16 is 32 at density 2.
 */
val dp_1: Int get() = 1.dp2px()
val dp_4: Int get() = 4.dp2px()
val dp_12: Int get() = 12.dp2px()
val dp_16: Int get() = 16.dp2px()
val dp_120: Int get() = 120.dp2px()
val dp_180: Int get() = 180.dp2px()
