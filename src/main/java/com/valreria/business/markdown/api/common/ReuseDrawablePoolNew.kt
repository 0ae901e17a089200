/*
 * Keeps drawables in an unbounded map keyed by image destination, with every access synchronized
 * on the pool. A put replaces any drawable already stored for that destination, and entries stay
 * until clear is called.
 */
package com.valreria.business.markdown.api.common

import android.graphics.drawable.Drawable

/**
 * Drawables of the last render kept by destination, so a re-render of the same message (streaming)
 * shows the loaded image again instead of a placeholder.
 */
class ReuseDrawablePoolNew {
    private val pool = HashMap<String, Drawable>()

    @Synchronized
    fun get(destination: String): Drawable? = pool[destination]

    @Synchronized
    fun put(destination: String, drawable: Drawable) {
        pool[destination] = drawable
    }

    @Synchronized
    fun clear() {
        pool.clear()
    }
}
