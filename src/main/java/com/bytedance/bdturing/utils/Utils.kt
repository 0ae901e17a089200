/*
 * Screen helpers for the verification screen: the orientation code the page expects, the size of
 * the window area content can use, and the display density.
 */
package com.bytedance.bdturing.utils

import android.app.Activity
import android.content.Context
import android.graphics.Point

/** The screen orientation as the verification page counts it: 2 portrait, 1 landscape. */
fun getCurrentOrientation(context: Context): Int =
    if (context.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) 1 else 2

/** The size of the activity's window area that content can use. */
fun getAvailableScreenSize(activity: Activity): Point {
    val frame = android.graphics.Rect()
    activity.window.decorView.getWindowVisibleDisplayFrame(frame)
    // If the visible frame has a zero or negative side, for example before layout, the full
    // display metrics size is used instead.
    if (frame.width() > 0 && frame.height() > 0) return Point(frame.width(), frame.height())
    val metrics = activity.resources.displayMetrics
    return Point(metrics.widthPixels, metrics.heightPixels)
}

fun getDensity(context: Context): Float = context.resources.displayMetrics.density
