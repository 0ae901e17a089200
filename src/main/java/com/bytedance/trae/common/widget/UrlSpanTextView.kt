/*
 * Parses an HTML string into spans and replaces every URLSpan with a private ClickableSpan that
 * hands its href to onClickListener. As a result, links never open anything by themselves.
 * LinkMovementMethod, set in the same call, routes taps to those spans.
 */
package com.bytedance.trae.common.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat

/**
 * A text view for text with `<a href="...">` links: a tap on a link reports its href to
 * [onClickListener] instead of opening it.
 */
class UrlSpanTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : TextView(context, attrs) {

    interface OnClickListener {
        fun onUrlClick(url: String)
    }

    var onClickListener: OnClickListener? = null

    fun setUrlSpannedText(html: String) {
        val parsed = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        val text = SpannableStringBuilder(parsed)
        // The span array is taken once, up front, so removing and adding spans inside the loop
        // does not disturb it. Each new span keeps the old span's range.
        text.getSpans(0, text.length, URLSpan::class.java).forEach { span ->
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            text.removeSpan(span)
            // EXCLUSIVE_EXCLUSIVE keeps the link from growing when text is inserted at its edges.
            text.setSpan(LinkSpan(span.url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        movementMethod = LinkMovementMethod.getInstance()
        // A zero highlight colour removes the tint drawn on a pressed link.
        highlightColor = 0
        this.text = text
    }

    private inner class LinkSpan(private val url: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            // With no listener set, a tap does nothing.
            onClickListener?.onUrlClick(url)
        }

        override fun updateDrawState(ds: TextPaint) {
            // Keeps the theme's link colour but drops the underline.
            ds.color = ds.linkColor
            ds.isUnderlineText = false
        }
    }
}
