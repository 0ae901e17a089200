/*
 * Picks the platform's Standard line background and line height spans on API 29 and later, and
 * this package's own fallback classes on older versions.
 */
package io.noties.markwon.span

import android.os.Build
import android.text.style.LineBackgroundSpan
import android.text.style.LineHeightSpan

object SpanCompat {
    fun newLineBackgroundSpan(color : Int): LineBackgroundSpan = if (Build.VERSION.SDK_INT >= 29) {
        LineBackgroundSpan.Standard(color)
    } else StandardLineBackgroundSpan(color)


    fun newLineHeightSpan(height : Int): LineHeightSpan  = if (Build.VERSION.SDK_INT >= 29) {
        LineHeightSpan.Standard(height)
    } else StandardLineHeightSpan(height)
}
