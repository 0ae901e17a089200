/*
 * Offers two widget hooks with empty default bodies, so implementers override only those they
 * need.
 */
package com.valreria.business.markdown.api.widget

import android.view.ViewGroup

interface IMarkdownWidgetCallback {
    /**
     * 复用的时候执行
     */
    fun updateHandle(index: Int, currentViewGroup: ViewGroup) {}

    /**
     * 实例化执行，调用只执行一次
     */
    fun handle(parent: ViewGroup) {}
}
