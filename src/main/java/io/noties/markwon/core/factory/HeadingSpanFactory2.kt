/*
 * Span factory for headings. It always returns a HeadingSpan, adds a size span when the level has
 * an entry in the map, and adds a colour span when headingColor is set. Levels missing from the
 * map keep the theme's heading size.
 */
package io.noties.markwon.core.factory

import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.RenderProps
import io.noties.markwon.SpanFactory
import io.noties.markwon.core.CoreProps
import io.noties.markwon.core.spans.HeadingSpan

/**
 * A heading span; a level found in headingLevelTextSizeMap gets that size (sp) plus diffDp, and
 * a headingColor colours every heading.
 */
class HeadingSpanFactory2(
    private val diffDp: Int?,
    private val headingColor: Int?,
    private val headingLevelTextSizeMap: Map<Int, Float>?
) : SpanFactory {
    override fun getSpans(configuration: MarkwonConfiguration, props: RenderProps): Any {
        val level = CoreProps.HEADING_LEVEL.require(props)
        val spans = mutableListOf<Any>(HeadingSpan(configuration.theme(), level))
        headingLevelTextSizeMap?.get(level)?.also {
            // The true flag makes AbsoluteSizeSpan treat the value as density-independent pixels.
            // For example, level 1 mapped to 20f with diffDp 2 gives 22.
            spans.add(AbsoluteSizeSpan(Math.round(it + (diffDp ?: 0)), true))
        }
        headingColor?.also { spans.add(ForegroundColorSpan(it)) }
        return spans.toTypedArray()
    }
}
