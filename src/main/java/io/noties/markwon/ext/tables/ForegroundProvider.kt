/*
 * A single-method callback that returns a Drawable for a text range from start to end.
 */
package io.noties.markwon.ext.tables

import android.graphics.drawable.Drawable

fun interface ForegroundProvider {

    fun getDrawable(
        text: CharSequence,
        start: Int,
        end: Int
    ): Drawable
}
