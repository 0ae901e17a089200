/*
 * Compares two ParsedChatMessage values by createdAt using compareValues, which orders null before
 * any non-null value.
 */
package com.bytedance.trae.conversation.chat.share

import com.bytedance.trae.im.model.ParsedChatMessage

import kotlin.comparisons.compareValues

class CreatedAtComparator : Comparator<ParsedChatMessage> {
    override fun compare(a: ParsedChatMessage, b: ParsedChatMessage): Int {
        return compareValues(a.createdAt, b.createdAt)
    }
}
