/*
 * Comparator that orders by the wrapped comparator first and uses messageIndex only to break its
 * ties, so two messages with an equal time still get a stable order.
 */
package com.bytedance.trae.conversation.chat.share

import com.bytedance.trae.im.model.ParsedChatMessage

import kotlin.comparisons.compareValues

class MessageIndexThenComparator(
    private val baseComparator: Comparator<ParsedChatMessage>,
) : Comparator<ParsedChatMessage> {
    override fun compare(a: ParsedChatMessage, b: ParsedChatMessage): Int {
        val timeCompare = baseComparator.compare(a, b)
        if (timeCompare != 0) {
            return timeCompare
        }
        return compareValues(a.messageIndex, b.messageIndex)
    }
}
