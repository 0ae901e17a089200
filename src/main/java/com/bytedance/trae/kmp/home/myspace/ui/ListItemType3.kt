/*
 * Maps an index to contentType's result for that element, and that result may be null.
 */
package com.bytedance.trae.kmp.home.myspace.ui

private class ListItemType3(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
