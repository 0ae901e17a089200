/*
 * Breaks ties left by the given turn comparator by comparing message indexes.
 */
package com.bytedance.trae.conversation

private class ThenByMessageIndexComparator(private val thenBy: Comparator<Turn>) :
    Comparator<Turn> {
    override fun compare(a: Turn, b: Turn): Int {
        val cmp = thenBy.compare(a, b)
        if (cmp != 0) return cmp
        // The user message's index is used over the assistant's, and a turn with neither message
        // counts as 0.
        val ai = ((a.user ?: a.assistant)?.messageIndex ?: 0)
        val bi = ((b.user ?: b.assistant)?.messageIndex ?: 0)
        return ai.compareTo(bi)
    }
}
