/*
 * Span factory for fenced code blocks that returns a CodeBlockSpan on the configuration's theme.
 * When enableBlockBackground is false, a copy of the theme with background colour 0 (fully
 * transparent) is built for each span.
 */
package io.noties.markwon.core.spans.codeblock

import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.RenderProps
import io.noties.markwon.SpanFactory
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.core.spans.CodeBlockSpan
import io.noties.markwon.scrollable.ScrollBarTheme

/**
 * Fenced code blocks in the theme's code block style; without enableBlockBackground the block
 * keeps its monospace text but has no background.
 */
class CodeBlockSpanFactory2(
    private val titleBgColor: Int,
    private val cornerRadius: Float,
    private val enableScroll: Boolean,
    private val enableLineNumber: Boolean,
    private val scrollBarTheme: ScrollBarTheme,
    private val screenWidth: Int,
    private val lineNumberColor: Int,
    private val textColor: Int,
    private val blockBorderWidth: Float,
    private val blockBorderColor: Int,
    private val enableBlockBackground: Boolean,
) : SpanFactory {
    override fun getSpans(configuration: MarkwonConfiguration, props: RenderProps): Any {
        val theme = configuration.theme()
        // Building the copy on each call leaves the shared theme unchanged for other spans.
        return CodeBlockSpan(
            if (enableBlockBackground) theme else MarkwonTheme.builder(theme).codeBlockBackgroundColor(0).build()
        )
    }
}
