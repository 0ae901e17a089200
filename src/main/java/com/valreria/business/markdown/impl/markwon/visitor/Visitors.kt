/*
 * Node visitors for block quotes, list items and soft line breaks. A list item writes its children
 * first. It then records in the render props whether it is ordered (with its number) or a bullet
 * (with its depth), so the registered list span factory can read those values when the span is
 * applied.
 */
package com.valreria.business.markdown.impl.markwon.visitor

import com.valreria.business.markdown.api.model.BlockQuoteConfig
import com.valreria.business.markdown.api.model.CustomMarkDownInfo
import io.noties.markwon.MarkwonVisitor
import io.noties.markwon.core.CoreProps
import io.noties.markwon.core.factory.BlockQuoteSpanFactory
import org.commonmark.node.BlockQuote
import org.commonmark.node.ListItem
import org.commonmark.node.OrderedList
import org.commonmark.node.SoftLineBreak

/** The new quote style: the quote's bar drawn with round ends, as configured. */
class BlockQuoteVisitor(private val info: CustomMarkDownInfo) : MarkwonVisitor.NodeVisitor<BlockQuote> {
    override fun visit(visitor: MarkwonVisitor, blockQuote: BlockQuote) {
        visitor.blockStart(blockQuote)
        val length = visitor.length()
        visitor.visitChildren(blockQuote)
        // The span is built here directly, not through a span factory. A missing blockQuoteConfig
        // gives radius 0, which draws a square bar, and margin 0, which falls back to the theme's
        // block margin.
        visitor.setSpans(
            length,
            BlockQuoteSpanFactory.RoundBlockQuoteSpan(
                visitor.configuration().theme(),
                info.blockQuoteConfig?.lineCornerRadius ?: 0,
                info.blockQuoteConfig?.blockMargin ?: 0
            )
        )
        visitor.blockEnd(blockQuote)
    }
}

/**
 * A list item: bullet with its nesting level, or the next number of its ordered list. Items are
 * separated by a new line.
 */
class ListItemVisitor(
    private val optimized: Boolean,
    private val listItemSpaceHeight: Int?,
    private val blockQuoteConfig: BlockQuoteConfig?
) : MarkwonVisitor.NodeVisitor<ListItem> {
    override fun visit(visitor: MarkwonVisitor, listItem: ListItem) {
        val length = visitor.length()
        visitor.visitChildren(listItem)
        val parent = listItem.parent
        if (parent is OrderedList) {
            val start = parent.startNumber
            CoreProps.LIST_ITEM_TYPE.set(visitor.renderProps(), CoreProps.ListItemType.ORDERED)
            CoreProps.ORDERED_LIST_ITEM_NUMBER.set(visitor.renderProps(), start)
            // The list node's startNumber is advanced in place, so the items of a list starting at
            // 3 are numbered 3, 4, 5. This relies on each item being visited once, in order.
            parent.startNumber = start + 1
        } else {
            CoreProps.LIST_ITEM_TYPE.set(visitor.renderProps(), CoreProps.ListItemType.BULLET)
            CoreProps.BULLET_LIST_ITEM_LEVEL.set(visitor.renderProps(), listLevel(listItem))
        }
        visitor.setSpansForNodeOptional(listItem, length)
        // Items are separated by a line break only, not a blank line; nothing is added after the
        // last item.
        if (visitor.hasNext(listItem)) {
            visitor.ensureNewLine()
        }
    }

    /**
     * Counts ListItem ancestors. A top-level item (its parent is a list, whose parent is the
     * document) is level 0; an item in a list nested inside another item is level 1.
     */
    private fun listLevel(node: ListItem): Int {
        var level = 0
        var parent = node.parent
        while (parent != null) {
            if (parent is ListItem) level++
            parent = parent.parent
        }
        return level
    }
}

/** A soft line break keeps the author's line break. */
class SoftLineBreakVisitor : MarkwonVisitor.NodeVisitor<SoftLineBreak> {
    override fun visit(visitor: MarkwonVisitor, softLineBreak: SoftLineBreak) {
        // Adds a line break only when the text does not already end in one, so consecutive breaks
        // never stack up into a blank line.
        visitor.ensureNewLine()
    }
}
