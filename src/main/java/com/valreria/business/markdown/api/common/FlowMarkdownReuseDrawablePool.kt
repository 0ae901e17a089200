/*
 * Wraps an Android LruCache counted in entries, 64 by default: a put past the limit evicts the
 * least recently used drawable, and get marks an entry as recently used.
 */
package com.valreria.business.markdown.api.common

import android.graphics.drawable.Drawable
import android.util.LruCache

/**
 * Bounded pool of rendered drawables (formulas) shared between messages, keyed by their source.
 */
class FlowMarkdownReuseDrawablePool(maxSize: Int = 64) {
    private val cache = LruCache<String, Drawable>(maxSize)

    fun get(key: String): Drawable? = cache.get(key)

    fun put(key: String, drawable: Drawable) {
        cache.put(key, drawable)
    }
}
