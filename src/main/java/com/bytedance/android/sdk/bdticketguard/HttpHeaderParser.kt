/*
 * Dispatches an HTTP header to a handler chosen by its name, matched case-insensitively through a
 * character trie. The constructor inserts each name and handler pair, lowercasing every character.
 * match walks the same lowercased path and calls the stored handler with the original name and
 * value. A name that was never registered returns null, even when it is a prefix of a registered
 * name.
 */
package com.bytedance.android.sdk.bdticketguard

class HttpHeaderParser<R>(vararg matchCases: Pair<String, (String, String) -> R>) {
    private val root = TrieNode<R>()

    init {
        matchCases.forEach {
            insert(it.first, it.second)
        }
    }

    private fun insert(key: String, fn: (String, String) -> R) {
        var node = root
        key.forEach { char ->
            val lowerChar = char.lowercaseChar()
            var child = node.getChild(lowerChar)
            if (child == null) {
                child = TrieNode()
                node.setChild(lowerChar, child)
            }
            node = child
        }
        // A repeated key replaces the earlier handler, and an empty key stores its handler on the
        // root.
        node.value = fn
    }

    private fun find(key: String): ((String, String) -> R)? {
        var node = root
        key.forEach { char ->
            node = node.getChild(char.lowercaseChar()) ?: return null
        }
        return node.value
    }

    fun match(headerName: String, value: String): R? {
        return find(headerName)?.invoke(headerName, value)
    }

    private class TrieNode<R> {
        /**
         * ASCII characters index this array by their code, and other characters go into the map
         * below, which is created only when first needed.
         */
        val children = Array<TrieNode<R>?>(128) { null }

        var nonAsciiChildren: MutableMap<Char, TrieNode<R>>? = null

        var value: ((String, String) -> R)? = null

        fun getChild(c: Char): TrieNode<R>? {
            return if (c.code < 128) {
                children[c.code]
            } else {
                nonAsciiChildren?.get(c)
            }
        }

        fun setChild(c: Char, node: TrieNode<R>) {
            if (c.code < 128) {
                children[c.code] = node
            } else {
                if (nonAsciiChildren == null) {
                    nonAsciiChildren = mutableMapOf()
                }
                nonAsciiChildren!![c] = node
            }
        }
    }
}
