/*
 * Item-to-content-type function that ignores its argument and always returns null.
 */
package com.bytedance.trae.kmp.home.myspace.ui

private object NullListItemType9 : Function1<Any?, Any?> {

    override fun invoke(item: Any?): Any?  {
        return null
    }
}
