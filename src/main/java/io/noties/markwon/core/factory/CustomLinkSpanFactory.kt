/*
 * Span factory for links that sends "cite:" destinations to citationHandler with the prefix
 * removed, so "cite:3" reaches the handler as "3". Without a handler, cite links go to the
 * configured resolver with their full destination. LinkSpan keeps the full destination in both
 * cases.
 */
package io.noties.markwon.core.factory

import android.util.Log
import android.view.View
import io.noties.markwon.LinkResolver
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.RenderProps
import io.noties.markwon.SpanFactory
import io.noties.markwon.core.CoreProps
import io.noties.markwon.core.spans.LinkSpan

/**
 * Link spans; a link with the "cite:" scheme is a citation and goes to citationHandler instead of
 * the configured link resolver.
 */
class CustomLinkSpanFactory(
    private val citationHandler: ((View, String) -> Unit)?,
    private val printLog: Boolean
) : SpanFactory {
    override fun getSpans(configuration: MarkwonConfiguration, props: RenderProps): Any {
        // require throws when the render props hold no link destination, so this factory must only
        // be applied to link nodes.
        val destination = CoreProps.LINK_DESTINATION.require(props)
        if (printLog) Log.d("md_link", "link: $destination")
        val handler = citationHandler
        val resolver = if (handler != null && destination.startsWith(CITATION_SCHEME)) {
            LinkResolver { view, link -> handler(view, link.removePrefix(CITATION_SCHEME)) }
        } else {
            configuration.linkResolver()
        }
        return LinkSpan(configuration.theme(), destination, resolver)
    }

    companion object {
        const val CITATION_SCHEME = "cite:"
    }
}
