/*
 * Span factory for list items drawn as cards: every item gets a standard leading margin and a line
 * background. A missing value becomes 0, so with nothing set the item has no indent, a transparent
 * fill and square corners.
 */
package io.noties.markwon.core.factory

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.LineBackgroundSpan
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.RenderProps
import io.noties.markwon.SpanFactory

/**
 * List items shown as cards: each item gets a rounded background (bgColor, bgRadius, inset by
 * bgMargin) and leading as the item's start margin, instead of a bullet or number.
 */
class BgListItemSpanFactory(
    private val bgColor: Int?,
    private val bgMargin: Int?,
    private val bgRadius: Int?,
    private val leading: Int?,
) : SpanFactory {
    override fun getSpans(configuration: MarkwonConfiguration, props: RenderProps): Any = arrayOf(
        android.text.style.LeadingMarginSpan.Standard(leading ?: 0),
        BgSpan(bgColor ?: 0, bgMargin ?: 0, (bgRadius ?: 0).toFloat())
    )

    private class BgSpan(private val color: Int, private val margin: Int, private val radius: Float) : LineBackgroundSpan {
        private val rect = RectF()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        override fun drawBackground(
            canvas: Canvas, p: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int,
            text: CharSequence, start: Int, end: Int, lineNumber: Int
        ) {
            paint.color = color
            // This is drawn per line: each line of the item gets its own rounded rect from its top
            // to its bottom, inset horizontally by margin. For example, left 0, right 1000 and
            // margin 24 give 24..976.
            rect.set((left + margin).toFloat(), top.toFloat(), (right - margin).toFloat(), bottom.toFloat())
            canvas.drawRoundRect(rect, radius, radius, paint)
        }
    }
}
