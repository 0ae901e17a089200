/*
 * Span factory for horizontal rules that makes a ThematicBreakSpan from the configuration's theme
 * for each rule.
 */
package io.noties.markwon.core.factory

import com.valreria.business.markdown.api.model.ThematicBreakConfig
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.RenderProps
import io.noties.markwon.SpanFactory
import io.noties.markwon.core.spans.ThematicBreakSpan

/** The horizontal rule; its colour and height come from the theme the config was applied to. */
class ThematicBreakSpanFactory2(
    private val thematicBreakConfig: ThematicBreakConfig?
) : SpanFactory {
    /**
     * No render props are read, so every rule in a text looks the same.
     */
    override fun getSpans(configuration: MarkwonConfiguration, props: RenderProps): Any =
        ThematicBreakSpan(configuration.theme())
}
