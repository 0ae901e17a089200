/*
 * A key function that ignores its argument and always returns null.
 */
package com.bytedance.trae.kmp.home.myspace.ui

private object NullGridItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
