/*
 * Renders markdown through the app's helper into real text views and checks the spans produced.
 * setUp runs the markdown init task so plugins are installed. tearDown clears the image and LaTeX
 * plugin delegates, which are top-level variables, so one test's setup does not carry over into
 * the next. The first test checks heading and list spans and that only web links start an
 * activity. The second draws a formula and waits for its drawable to finish.
 */
package com.bytedance.trae.conversation.chat.block.renderer

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.widget.TextView
import com.bytedance.trae.init.task.InitMarkdownTask
import com.valreria.business.markdown.api.extplugin.image.imagePluginDelegate
import com.valreria.business.markdown.api.extplugin.latex.latexPluginDelegate
import io.noties.markwon.core.spans.BulletListItemSpan
import io.noties.markwon.core.spans.HeadingSpan
import io.noties.markwon.core.spans.LinkSpan
import io.noties.markwon.image.AsyncDrawableSpan
import ru.noties.jlatexmath.JLatexMathInitProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class MarkdownHelperTest {

    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        InitMarkdownTask().runInternal()
    }

    @After
    fun tearDown() {
        imagePluginDelegate = null
        latexPluginDelegate = null
    }

    @Test
    fun rendersChatMessageAndOpensOnlyWebLinks() {
        // Built on a real activity so that a link click can start an activity and be seen through
        // its shadow.
        val textView = SimpleMarkdownTextView(Robolectric.setupActivity(Activity::class.java))
        MarkdownHelper.setMarkdownContentWithRef(
            textView,
            "# Plan\n\n- read\n- write\n\nSee [docs](https://example.com/d) and [the file](src/a.kt).",
            true,
        )

        val text = textView.text as Spanned
        assertTrue(text.getSpans(0, text.length, HeadingSpan::class.java).isNotEmpty())
        // The source has two list items, so there are two bullet spans.
        assertEquals(2, text.getSpans(0, text.length, BulletListItemSpan::class.java).size)
        // Keyed by target so each link can be clicked by name; two links with the same target
        // would collapse into one entry.
        val links = text.getSpans(0, text.length, LinkSpan::class.java).associateBy { it.link }

        links.getValue("src/a.kt").onClick(textView)
        val activity = shadowOf(textView.context as Activity)
        // A relative file link starts nothing.
        assertNull(activity.nextStartedActivity)
        links.getValue("https://example.com/d").onClick(textView)
        val opened = activity.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The web link opens through a plain VIEW intent that carries the exact URL.
        assertEquals(Uri.parse("https://example.com/d"), opened.data)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun drawsLatexFormulaWithItsFonts() {
        // the platform starts the library's provider (in the manifest) with the app
        Robolectric.setupContentProvider(JLatexMathInitProvider::class.java)
        val textView = TextView(app)
        MarkdownHelper.setMarkdownContent(textView, "Area: \$\$\\pi r^2\$\$", true)

        val text = textView.text as Spanned
        val formula = text.getSpans(0, text.length, AsyncDrawableSpan::class.java).single().drawable
        val deadline = System.currentTimeMillis() + 30_000
        // The drawable fills in later. The loop idles the main looper every 20 ms until a result
        // is set or 30 seconds pass, and then the checks below decide.
        while (!formula.hasResult() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val drawn = formula.result
        // A width and height above zero is the evidence that something was drawn.
        assertTrue(drawn.intrinsicWidth > 0 && drawn.intrinsicHeight > 0)
    }
}
