package com.valreria.business.markdown

import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.text.style.UnderlineSpan
import android.widget.TextView
import com.valreria.business.markdown.api.model.CustomMarkDownInfo
import com.valreria.business.markdown.impl.common.MarkdownConfigManager
import com.valreria.business.markdown.impl.markwon.MarkwonStruct
import io.noties.markwon.core.spans.BulletListItemSpan
import io.noties.markwon.core.spans.CodeBlockSpan
import io.noties.markwon.core.spans.HeadingSpan
import io.noties.markwon.core.spans.LinkSpan
import io.noties.markwon.core.spans.OrderedListItemSpan
import io.noties.markwon.ext.tables.TableRowSpan
import io.noties.markwon.ext.tasklist.TaskListSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MarkwonStructTest {

    private val markdown = """
        # Title

        - bullet
        1. first

        - [x] done

        | a | b |
        |---|---|
        | 1 | 2 |

        ~~gone~~ <u>under</u> [site](https://example.com/x)

        ```kotlin
        val x = 1
        ```
    """.trimIndent()

    @Test
    fun rendersChatMarkdownAndRoutesLinkClicks() {
        val context = RuntimeEnvironment.getApplication()
        val clicked = mutableListOf<String>()
        val struct = MarkwonStruct(
            context,
            MarkdownConfigManager(markdownLinkResolver = { _, link, _ -> clicked += link }),
            loading = false,
            customMarkDownInfo = CustomMarkDownInfo(),
            maxContentWidth = 1000,
            payload = null,
        )
        val textView = TextView(context)
        struct.markwon.setMarkdown(textView, markdown)

        val text = textView.text as Spanned
        fun has(type: Class<*>) = text.getSpans(0, text.length, type).isNotEmpty()
        assertTrue(has(HeadingSpan::class.java))
        assertTrue(has(BulletListItemSpan::class.java))
        assertTrue(has(OrderedListItemSpan::class.java))
        assertTrue(has(TaskListSpan::class.java))
        assertTrue(has(TableRowSpan::class.java))
        assertTrue(has(StrikethroughSpan::class.java))
        assertTrue(has(UnderlineSpan::class.java))
        assertTrue(has(CodeBlockSpan::class.java))
        assertTrue(text.toString().contains("val x = 1"))

        text.getSpans(0, text.length, LinkSpan::class.java).single().onClick(textView)
        assertEquals(listOf("https://example.com/x"), clicked)
    }
}
