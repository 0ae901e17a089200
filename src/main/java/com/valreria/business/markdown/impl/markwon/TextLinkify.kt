/*
 * Links bare web addresses as each text run is added to the builder. A match is skipped when it
 * contains '@' or has an '@' right before or after it. Skipped matches do not count toward the
 * limit, so up to autoApplyLinkOnCount links can still be made after them. Each link span paints
 * in colorPrimary with no underline.
 */
package com.valreria.business.markdown.impl.markwon

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.Log
import android.util.Patterns
import android.view.View
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonPlugin
import io.noties.markwon.core.CorePlugin

/**
 * Turns bare web addresses in the text into links, at most autoApplyLinkOnCount per text run.
 * "@name" mentions and e-mail addresses are left alone. A click goes to linkHandler, else to the
 * configured link resolver.
 */
class IgnoreMentionLinkifyPlugin(
    private val autoApplyLinkOnCount: Int,
    private val linkHandler: ((View, String) -> Unit)?,
    private val colorPrimary: Int,
    private val printLog: Boolean
) : AbstractMarkwonPlugin() {

    override fun configure(registry: MarkwonPlugin.Registry) {
        registry.require(CorePlugin::class.java) { core ->
            core.addOnTextAddedListener { visitor, text, start ->
                val matcher = Patterns.WEB_URL.matcher(text)
                var count = 0
                // A limit of zero or less makes no links at all.
                while (count < autoApplyLinkOnCount && matcher.find()) {
                    val s = matcher.start()
                    val e = matcher.end()
                    if ((s > 0 && text[s - 1] == '@') || (e < text.length && text[e] == '@') || text.substring(s, e).contains('@')) {
                        continue
                    }
                    val url = text.substring(s, e)
                    if (printLog) Log.d("md_linkify", "link: $url")
                    val resolver = visitor.configuration().linkResolver()
                    // text holds only the newly added run, and start is where that run begins in
                    // the builder. So a match at 6..21 in a run added at offset 40 is spanned over
                    // 46..61.
                    visitor.builder().setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            // invoke returns Unit when a handler exists. The resolver, captured
                            // when the text was added, is therefore used only when linkHandler is
                            // null.
                            linkHandler?.invoke(widget, url) ?: resolver.resolve(widget, url)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = colorPrimary
                            ds.isUnderlineText = false
                        }
                    }, start + s, start + e)
                    count++
                }
            }
        }
    }
}
