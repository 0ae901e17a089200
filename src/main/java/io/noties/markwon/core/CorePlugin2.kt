/*
 * Extends the core plugin so that each render carries the MarkwonThemeExtras of the theme builder.
 * configureTheme keeps the builder. The Document visitor then puts that builder's extras into the
 * render props before any child is visited. Span factories and setCommonLineHeight read the extras
 * back through THEME_EXTRAS.
 */
package io.noties.markwon.core

import io.noties.markwon.MarkwonVisitor
import io.noties.markwon.Prop
import io.noties.markwon.core.spans.CustomExtraLineHeightSpan
import org.commonmark.node.Document

/**
 * The core plugin with the theme extras (line spacing, list colours) handed to each render
 * through its render props.
 */
class CorePlugin2 : CorePlugin() {
    private var themeBuilder: MarkwonTheme.Builder? = null

    override fun configureTheme(builder: MarkwonTheme.Builder) {
        themeBuilder = builder
    }

    override fun configureVisitor(builder: MarkwonVisitor.Builder) {
        super.configureVisitor(builder)
        builder.on(Document::class.java) { visitor, document ->
            themeBuilder?.also { THEME_EXTRAS.set(visitor.renderProps(), MarkwonThemeExtras.of(it)) }
            visitor.visitChildren(document)
        }
    }

    companion object {
        @JvmField
        val THEME_EXTRAS: Prop<MarkwonThemeExtras> = Prop.of("theme-extras")

        /** Spreads the theme's text and blank line multipliers over the whole rendered text. */
        @JvmStatic
        fun setCommonLineHeight(visitor: MarkwonVisitor, loading: Boolean) {
            val extras = THEME_EXTRAS.get(visitor.renderProps()) ?: return
            if (extras.textLineSpace == null && extras.blankLineSpace == null) return
            val builder = visitor.builder()
            // The span covers 0 to the current length, so call this after all content has been
            // written. A missing multiplier is passed as 1f.
            builder.setSpan(
                CustomExtraLineHeightSpan(extras.blankLineSpace ?: 1f, extras.textLineSpace ?: 1f, loading),
                0,
                builder.length
            )
        }
    }
}
