/*
 * Shared pieces of the Markwon setup: render-prop keys, a plugin base that learns which text it
 * rendered over, a hook that adds one parser extension, and setters for extra theme values. Each
 * theme setter writes into the MarkwonThemeExtras object kept for that exact builder instance.
 * CorePlugin2 later reads that object through the builder it received in configureTheme and hands
 * it to each render. The setters therefore only take effect when called on the builder Markwon
 * passes to configureTheme.
 */
package com.valreria.business.markdown.impl.markwon

import android.widget.TextView
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonVisitor
import io.noties.markwon.Prop
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.core.MarkwonThemeExtras
import org.commonmark.node.Node
import org.commonmark.parser.Parser

val PROP_MD_REUSE_CHAR_SEQUENCE: Prop<CharSequence> = Prop.of("md-reuse-char-sequence")
val PROP_MAX_CONTENT_WIDTH: Prop<Int> = Prop.of("md-max-content-width")
val PROP_PAYLOAD: Prop<Map<String, Any>> = Prop.of("md-payload")

/**
 * A plugin told, after each render, the text it renders over: the text view's (when rendered for
 * one) or the char sequence being reused; markwon renders without either here, so it gets null.
 */
abstract class ReuseRenderPlugin : AbstractMarkwonPlugin() {
    open fun afterRender(textView: TextView?, node: Node, visitor: MarkwonVisitor) {}

    open fun afterRender(reuseCharSequence: CharSequence?, node: Node, visitor: MarkwonVisitor) {}

    override fun afterRender(node: Node, visitor: MarkwonVisitor) {
        // The cast selects the CharSequence overload; a bare null would match both the TextView?
        // and the CharSequence? overloads and would not compile.
        afterRender(null as CharSequence?, node, visitor)
    }
}

/** Adds the host's parser extension (MarkdownConfigManager.getInjectMarkdownParser) to the parser. */
fun Markwon.Builder.injectParser(extension: Parser.ParserExtension?): Markwon.Builder =
    if (extension == null) this else usePlugin(object : AbstractMarkwonPlugin() {
        // This runs when Markwon builds its parser. It is only reached with a non-null extension,
        // because a null one returns the builder unchanged and adds no plugin.
        override fun configureParser(builder: Parser.Builder) {
            builder.extensions(listOf(extension))
        }
    })

/**
 * Each setter returns the same builder so calls can chain. The value is stored in the builder's
 * extras object, not in any MarkwonTheme field.
 */
fun MarkwonTheme.Builder.textLineSpace(multi: Float): MarkwonTheme.Builder =
    apply { MarkwonThemeExtras.of(this).textLineSpace = multi }

fun MarkwonTheme.Builder.blankLineSpace(multi: Float): MarkwonTheme.Builder =
    apply { MarkwonThemeExtras.of(this).blankLineSpace = multi }

fun MarkwonTheme.Builder.disableLooseListMargin(disable: Boolean): MarkwonTheme.Builder =
    apply { MarkwonThemeExtras.of(this).disableLooseListMargin = disable }

fun MarkwonTheme.Builder.orderedListItemColor(color: Int): MarkwonTheme.Builder =
    apply { MarkwonThemeExtras.of(this).orderedListItemColor = color }

fun MarkwonTheme.Builder.bulletListItemColor(color: Int): MarkwonTheme.Builder =
    apply { MarkwonThemeExtras.of(this).bulletListItemColor = color }
