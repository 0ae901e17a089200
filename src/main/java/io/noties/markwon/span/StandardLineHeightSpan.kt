/*
 * Fallback line height span that rescales a line's font metrics so that descent minus ascent
 * equals the requested height, which must be positive.
 */
package io.noties.markwon.span

import android.graphics.Paint
import android.text.style.LineHeightSpan

class StandardLineHeightSpan(val height: Int) : LineHeightSpan {
    init {
        require(height > 0) { "Height: $height must be positive" }
    }

    override fun chooseHeight(
        text: CharSequence, start: Int, end: Int, spanstartv: Int,
        lineHeight: Int, fm: Paint.FontMetricsInt
    ) {
        val originHeight: Int = fm.descent - fm.ascent
        // if we have a negative or zero we have to return
        if (originHeight <= 0) {
            return
        }
        // Keeps descent's share of the line: for height 30, ascent -16 and descent 4, the ratio is
        // 1.5, descent becomes 6 and ascent becomes -24.
        val ratio = 1.0f * height / originHeight
        fm.descent = Math.round(fm.descent * ratio)
        // Ascent is taken from the rounded descent, so the total stays exactly height.
        fm.ascent = fm.descent - height
    }
}
