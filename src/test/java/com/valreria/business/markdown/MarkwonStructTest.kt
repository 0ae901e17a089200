/*
 * Renders markdown through MarkwonStruct's Markwon instance into a Robolectric TextView and
 * inspects the spans it leaves. One test covers the chat markdown set: heading, lists, task list,
 * table, strikethrough, HTML underline, link and fenced code. That test also checks that a link
 * click reaches the config's markdownLinkResolver. Another test feeds an unfinished message with
 * loading set to true. The LaTeX and image tests put a plugin delegate into a global before
 * building the struct and reset it to null in finally, so later tests build without it.
 */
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
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.util.Base64
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.valreria.business.markdown.api.extplugin.image.imagePluginDelegate
import com.valreria.business.markdown.api.view.MarkdownAsyncDrawable
import com.valreria.business.markdown.fresco.FrescoImagePluginDelegate
import com.valreria.business.markdown.api.extplugin.latex.latexPluginDelegate
import com.valreria.business.markdown.latex.JLatexPluginDelegate
import io.noties.markwon.image.AsyncDrawableSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class MarkwonStructTest {

    /**
     * The sample holds one case for each span type asserted below. trimIndent removes the shared
     * indent, so the lines are not parsed as indented code.
     */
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
        // The resolver only records the link, so the click check can see what was routed.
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
        // Returns true when any span of the given type covers part of the text.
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

        // single() also requires exactly one link span, and onClick is called directly rather than
        // through a touch.
        text.getSpans(0, text.length, LinkSpan::class.java).single().onClick(textView)
        assertEquals(listOf("https://example.com/x"), clicked)
    }

    @Test
    fun streamingMessageKeepsUnclosedFenceAsCodeAndUnclosedLinkAsText() {
        val context = RuntimeEnvironment.getApplication()
        // The third argument, true, is the loading flag, which the first test passes as false for
        // a finished message.
        val struct = MarkwonStruct(context, MarkdownConfigManager(), true, CustomMarkDownInfo(), 1000, null)
        val textView = TextView(context)
        // The link lacks its closing parenthesis and the fence lacks its closing backticks, as in
        // a message still arriving.
        struct.markwon.setMarkdown(textView, "see [docs](https://exa\n\n```\nval y = 2")

        val text = textView.text as Spanned
        // The unclosed link stays as literal text with no link span, while the unclosed fence
        // still yields a code block.
        assertTrue(text.toString().contains("[docs](https://exa"))
        assertTrue(text.getSpans(0, text.length, LinkSpan::class.java).isEmpty())
        assertTrue(text.getSpans(0, text.length, CodeBlockSpan::class.java).isNotEmpty())
    }

    @Test
    fun latexFormulasBecomeFormulaDrawables() {
        val context = RuntimeEnvironment.getApplication()
        latexPluginDelegate = JLatexPluginDelegate()
        try {
            val struct = MarkwonStruct(context, MarkdownConfigManager(), false, CustomMarkDownInfo(), 1000, null)
            // \$ escapes Kotlin's string templates, so the markdown holds $$ around an inline
            // formula and around a block formula on its own lines.
            val spanned = struct.markwon.toMarkdown("area \$\$\\pi r^2\$\$ and\n\n\$\$\nx^2\n\$\$")
            // Each formula span's drawable destination holds the formula source, trimmed so that
            // surrounding whitespace does not affect the comparison.
            val formulas = spanned.getSpans(0, spanned.length, AsyncDrawableSpan::class.java).map { it.drawable.destination.trim() }
            assertEquals(setOf("\\pi r^2", "x^2"), formulas.toSet())
        } finally {
            latexPluginDelegate = null
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun loadsImagesAsyncThroughFresco() {
        val context = RuntimeEnvironment.getApplication()
        // Fresco is initialised with buffer memory chunks and the Java transcoder in place of its
        // defaults.
        Fresco.initialize(context, ImagePipelineConfig.newBuilder(context).setMemoryChunkType(com.facebook.imagepipeline.core.MemoryChunkType.BUFFER_MEMORY).setImageTranscoderType(com.facebook.imagepipeline.core.ImageTranscoderType.JAVA_TRANSCODER).build(), null, false)
        val file = java.io.File(context.cacheDir, "a.png")
        file.writeBytes(
            Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAYAAABytg0kAAAAEUlEQVR4nGP4z8DwH4QZYAwAR8oH+WdZbrcAAAAASUVORK5CYII=",
                Base64.DEFAULT
            )
        )
        imagePluginDelegate = FrescoImagePluginDelegate(context)
        try {
            val struct = MarkwonStruct(context, MarkdownConfigManager(), false, CustomMarkDownInfo(), 1000, null)
            val textView = TextView(context)
            val url = "file://${file.absolutePath}"
            struct.markwon.setMarkdown(textView, "![pic]($url)")

            val text = textView.text as Spanned
            val image = text.getSpans(0, text.length, AsyncDrawableSpan::class.java).single().drawable
            // The span's drawable must be the delegate's MarkdownAsyncDrawable, and it must keep
            // the URL as its destination.
            assertEquals(url, (image as MarkdownAsyncDrawable).getDestination())
            val deadline = System.currentTimeMillis() + 30_000
            // Loading finishes off the test thread. Idling the main looper runs the posted
            // callbacks that set the result, and the loop polls for up to 30 s.
            while (image.result !is BitmapDrawable && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertTrue(image.result is BitmapDrawable)
        } finally {
            imagePluginDelegate = null
        }
    }
}
