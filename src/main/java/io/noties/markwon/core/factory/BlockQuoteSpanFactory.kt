/*
 * Span factory for block quotes. It chooses between Markwon's BlockQuoteSpan and
 * RoundBlockQuoteSpan, which paints the quote bar as a rounded rectangle. BlockQuoteVisitor also
 * builds RoundBlockQuoteSpan directly.
 */
package io.noties.markwon.core.factory

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.style.LeadingMarginSpan
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.RenderProps
import io.noties.markwon.SpanFactory
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.core.spans.BlockQuoteSpan

/**
 * Markwon's block quote span factory, with the quote bar's rounded ends (lineCornerRadius) and the
 * margin before the text (blockMargin) added; without them it gives the stock BlockQuoteSpan, as
 * the core plugin's no-argument use expects.
 */
class BlockQuoteSpanFactory @JvmOverloads constructor(
    private val lineCornerRadius: Int = 0,
    private val blockMargin: Int = 0
) : SpanFactory {
    override fun getSpans(configuration: MarkwonConfiguration, props: RenderProps): Any =
        if (lineCornerRadius == 0 && blockMargin == 0) {
            BlockQuoteSpan(configuration.theme())
        } else {
            RoundBlockQuoteSpan(configuration.theme(), lineCornerRadius, blockMargin)
        }

    class RoundBlockQuoteSpan(
        private val theme: MarkwonTheme,
        private val radius: Int,
        private val margin: Int
    ) : LeadingMarginSpan {
        private val rect = RectF()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        /**
         * A zero or negative margin falls back to the theme's block margin, so margin 0 still
         * indents the text.
         */
        override fun getLeadingMargin(first: Boolean): Int =
            if (margin > 0) margin else theme.blockMargin

        override fun drawLeadingMargin(
            c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
            text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout
        ) {
            val width = theme.blockQuoteWidth
            // The paint starts as a copy of the text paint, and the theme then applies the quote
            // style over it.
            paint.set(p)
            theme.applyBlockQuoteStyle(paint)
            val left = x.toFloat()
            // dir is -1 for right-to-left lines, so the bar extends to the left. For example, x
            // 1080 and width 8 give 1072..1080 once min and max order the edges.
            val right = x + dir * width.toFloat()
            rect.set(Math.min(left, right), top.toFloat(), Math.max(left, right), bottom.toFloat())
            // The bar is drawn on each line from top to bottom, so the rounded ends appear on
            // every line rather than once per quote.
            c.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
        }
    }
}
