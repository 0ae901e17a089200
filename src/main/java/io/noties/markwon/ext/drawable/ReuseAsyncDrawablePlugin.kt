/*
 * Carries loaded images across a re-render of the same text view, through a pool keyed by image
 * destination. beforeSetText runs while the view still shows the old text, so it can collect
 * finished results. afterSetText then gives them to new drawables with the same destination that
 * have none yet. Without a pool both steps do nothing.
 */
package io.noties.markwon.ext.drawable

import android.text.Spanned
import android.widget.TextView
import com.valreria.business.markdown.api.common.ReuseDrawablePoolNew
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.image.AsyncDrawableSpan

/**
 * Keeps the images a text view already loaded: before new text is set, loaded results are put in
 * the pool by destination; after it is set, new drawables of the same destination take them, so a
 * re-render (streaming) does not flash placeholders. The pool is emptied after use when asked.
 */
class ReuseAsyncDrawablePlugin(
    private val pool: ReuseDrawablePoolNew?,
    private val clearAfterRender: Boolean
) : AbstractMarkwonPlugin() {

    override fun beforeSetText(textView: TextView, markdown: Spanned) {
        val pool = pool ?: return
        val old = textView.text as? Spanned ?: return
        old.getSpans(0, old.length, AsyncDrawableSpan::class.java).forEach {
            val drawable = it.drawable
            if (drawable.hasResult()) {
                pool.put(drawable.destination, drawable.result)
            }
        }
    }

    override fun afterSetText(textView: TextView) {
        val pool = pool ?: return
        val text = textView.text as? Spanned ?: return
        text.getSpans(0, text.length, AsyncDrawableSpan::class.java).forEach {
            val drawable = it.drawable
            // Drawables that already have a result keep it; only empty ones take a pooled result.
            if (!drawable.hasResult()) {
                pool.get(drawable.destination)?.also { result -> drawable.result = result }
            }
        }
        // Clearing here empties the pool after every set, so results only carry over from the text
        // that was just replaced.
        if (clearAfterRender) {
            pool.clear()
        }
    }
}
