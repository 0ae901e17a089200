/*
 * Orders chat messages by createdAt, oldest first; messages with equal timestamps compare as
 * equal.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.im.model.ParsedChatMessage

private class CreatedAtComparator : Comparator<ParsedChatMessage> {
    override fun compare(a: ParsedChatMessage, b: ParsedChatMessage): Int {
        return a.createdAt.compareTo(b.createdAt)
    }
}
