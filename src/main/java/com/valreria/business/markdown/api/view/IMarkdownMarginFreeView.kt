/*
 * Declares a single callback through which a view receives margin changes.
 */
package com.valreria.business.markdown.api.view

/**
 * 间距信息改变回调
 *
 * 仅仅针对内部margin空间不足，而往外处理间距的view
 */
interface IMarkdownMarginFreeView {
    /**
     * Every side defaults to null, so callers can name only some sides.
     */
    fun onMarkdownMarginChanged(
        left: Int? = null,
        top: Int? = null,
        right: Int? = null,
        bottom: Int? = null
    )
}
