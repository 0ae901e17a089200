/*
 * Builds the HTML plugin with extra tag handlers. When style classes are given, a span handler is
 * added first and turns a span's class into a text colour. The caller's handlers follow, in list
 * order.
 */
package io.noties.markwon.html

import android.text.style.ForegroundColorSpan
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.RenderProps
import io.noties.markwon.html.tag.SimpleTagHandler

/**
 * The HTML plugin with the app's tag handlers added and `<span class="...">` coloured from the
 * html style classes (class name to colour).
 */
class CustomHtmlPlugin internal constructor() : HtmlPlugin() {

    private class StyleClassHandler(private val styleClass: Map<String, Int>) : SimpleTagHandler() {
        /**
         * Splits the class attribute on single spaces and uses the first class found in the map,
         * so class="a b" with only b mapped gives b's colour. With no class attribute or no mapped
         * class it returns null, and no span is added.
         */
        override fun getSpans(configuration: MarkwonConfiguration, renderProps: RenderProps, tag: HtmlTag): Any? =
            tag.attributes()["class"]
                ?.split(' ')
                ?.firstNotNullOfOrNull { styleClass[it] }
                ?.let { ForegroundColorSpan(it) }

        override fun supportedTags(): Collection<String> = listOf("span")
    }

    companion object {
        @JvmStatic
        fun create(
            customDataHandlers: List<TagHandler>,
            htmlStyleClass: Map<String, Int>,
            darkMode: Boolean,
            printLog: Boolean
        ): CustomHtmlPlugin = CustomHtmlPlugin().apply {
            if (htmlStyleClass.isNotEmpty()) addHandler(StyleClassHandler(htmlStyleClass))
            customDataHandlers.forEach { addHandler(it) }
        }
    }
}
