/*
 * Shows that UrlSpanTextView turns anchor markup into plain text with clickable spans. Clicking a
 * span hands its href to the view's listener instead of opening it. The spans are sorted by start
 * offset, so the clicks, and the recorded list, follow the text order.
 */
package com.bytedance.trae.common.widget

import android.text.Spanned
import android.text.style.ClickableSpan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UrlSpanTextViewTest {
    @Test
    fun aTappedLinkReportsItsTokenInsteadOfOpening() {
        val view = UrlSpanTextView(RuntimeEnvironment.getApplication())
        val clicked = mutableListOf<String>()
        // Only the anchor text stays in the shown text; the href values come back only through
        // onUrlClick.
        view.setUrlSpannedText("""Agree to <a href="url1">Terms</a> and <a href="url2">Privacy</a>""")
        view.onClickListener = object : UrlSpanTextView.OnClickListener {
            override fun onUrlClick(url: String) {
                clicked += url
            }
        }

        val text = view.text as Spanned
        assertEquals("Agree to Terms and Privacy", text.toString())
        text.getSpans(0, text.length, ClickableSpan::class.java)
            .sortedBy { text.getSpanStart(it) }
            .forEach { it.onClick(view) }
        assertEquals(listOf("url1", "url2"), clicked)
    }
}
