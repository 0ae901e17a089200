/*
 * Span factory for table title text that returns a single line-background span in bgColor for
 * every title.
 */
package com.valreria.business.markdown.impl.markwon.custom.title

import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.RenderProps
import io.noties.markwon.SpanFactory
import io.noties.markwon.span.SpanCompat

/** A table title line on the title background colour. */
class TableTitleSpanFactory(
    private val bgColor: Int,
    private val radius: Float,
    private val borderColor: Int,
) : SpanFactory {
    /**
     * A new span is made on every call, and no render props are read.
     */
    override fun getSpans(configuration: MarkwonConfiguration, props: RenderProps): Any =
        SpanCompat.newLineBackgroundSpan(bgColor)
}
