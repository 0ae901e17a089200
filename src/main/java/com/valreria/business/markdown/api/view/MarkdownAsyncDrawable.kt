/*
 * Pairs a Drawable form of an image with the destination string it represents.
 */
package com.valreria.business.markdown.api.view

import android.graphics.drawable.Drawable

/**
 * 抽象异步图片加载
 */
interface MarkdownAsyncDrawable {
    fun asDrawable(): Drawable
    fun getDestination(): String
}
