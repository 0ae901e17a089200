/*
 * The chooseHeight overload without a paint forwards with a null paint, so both entry points share
 * one path. A line counts as blank when its text is whitespace only, which includes a line holding
 * just a line break.
 */
package io.noties.markwon.core.spans

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.LineHeightSpan

/**
 * Scales the height of each line: blank lines by blankLineMulti, other lines by textLineMulti.
 */
open class ExtraLineHeightSpan(
    private val blankLineMulti: Float,
    private val textLineMulti: Float
) : LineHeightSpan.WithDensity {

    override fun chooseHeight(
        text: CharSequence?,
        start: Int,
        end: Int,
        spanstartv: Int,
        lineHeight: Int,
        fm: Paint.FontMetricsInt?
    ) {
        chooseHeight(text, start, end, spanstartv, lineHeight, fm, null)
    }

    override fun chooseHeight(
        text: CharSequence?,
        start: Int,
        end: Int,
        spanstartv: Int,
        lineHeight: Int,
        fm: Paint.FontMetricsInt?,
        paint: TextPaint?
    ) {
        if (text == null || fm == null) return
        val multi = if (isBlank(text.subSequence(start, end))) blankLineMulti else textLineMulti
        // All four metrics are scaled by the same factor. Ascent and top are negative, so an
        // ascent of -30 at 1.5 becomes -45, and a descent of 8 becomes 12.
        fm.ascent = Math.round(fm.ascent * multi)
        fm.descent = Math.round(fm.descent * multi)
        fm.top = Math.round(fm.top * multi)
        fm.bottom = Math.round(fm.bottom * multi)
    }

    protected fun isBlank(line: CharSequence): Boolean = line.isBlank()
}
