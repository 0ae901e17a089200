/*
 * Maps an index to the key that key computes for the element at that index.
 */
package com.bytedance.trae.kmp.home.myspace.ui

private class ListItemKey2(private val key: (Any?) -> Any, private val items: List<Any?>) : Function1<Int, Any> {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
