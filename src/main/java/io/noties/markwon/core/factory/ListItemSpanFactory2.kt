/*
 * Span factory for list items that reads the props ListItemVisitor sets: bullet items get their
 * nesting level, and ordered items get their number. Item colours come from the theme extras that
 * CorePlugin2 put in the render props. A derived theme is built only when an item colour or a list
 * margin is set.
 */
package io.noties.markwon.core.factory

import com.valreria.business.markdown.api.model.ListMarginInfo
import com.valreria.business.markdown.api.model.ListStyle
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.RenderProps
import io.noties.markwon.SpanFactory
import io.noties.markwon.core.CorePlugin2
import io.noties.markwon.core.CoreProps
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.core.spans.BulletListItemSpan
import io.noties.markwon.core.spans.OrderedListItemSpan

/**
 * Bullet and ordered list item spans, drawn in the theme's ordered/bullet item colours and with
 * the list margin of listMarginInfo where those are set.
 */
class ListItemSpanFactory2(
    private val listMarginInfo: ListMarginInfo?,
    private val listStyle: ListStyle?
) : SpanFactory {
    override fun getSpans(configuration: MarkwonConfiguration, props: RenderProps): Any {
        val extras = CorePlugin2.THEME_EXTRAS.get(props)
        return if (CoreProps.LIST_ITEM_TYPE.require(props) == CoreProps.ListItemType.BULLET) {
            BulletListItemSpan(
                theme(configuration.theme(), extras?.bulletListItemColor ?: 0),
                CoreProps.BULLET_LIST_ITEM_LEVEL.require(props)
            )
        } else {
            // The label is the number, a dot and a non-breaking space; item 3 gives "3." followed
            // by that space.
            OrderedListItemSpan(
                theme(configuration.theme(), extras?.orderedListItemColor ?: 0),
                "${CoreProps.ORDERED_LIST_ITEM_NUMBER.require(props)}.\u00a0"
            )
        }
    }

    private fun theme(theme: MarkwonTheme, itemColor: Int): MarkwonTheme {
        val margin = listMarginInfo?.blockMargin
        // The shared theme is returned untouched when neither value is set. A margin of 0 counts
        // as set and is applied.
        if (itemColor == 0 && margin == null) return theme
        return MarkwonTheme.builder(theme).apply {
            if (itemColor != 0) listItemColor(itemColor)
            margin?.also { blockMargin(it) }
        }.build()
    }
}
