package com.bytedance.trae.conversation.chat.block.renderer

import android.view.View
import android.widget.TextView
import com.valreria.business.markdown.api.model.CustomMarkDownInfo
import com.valreria.business.markdown.impl.common.MarkdownConfigManager
import com.valreria.business.markdown.impl.markwon.MarkwonStruct
import io.noties.markwon.LinkResolverDef

/**
 * Renders conversation markdown into text views through the markdown library that
 * InitMarkdownTask sets up (images, formulas).
 */
object MarkdownHelper {

    /**
     * [isComplete]: the whole text is there; while a message still streams in, unclosed
     * fences and links are kept as typed.
     */
    fun setMarkdownContent(textView: TextView, content: String, isComplete: Boolean) {
        val context = textView.context
        val width = textView.width.takeIf { it > 0 } ?: context.resources.displayMetrics.widthPixels
        val struct = MarkwonStruct(
            context,
            MarkdownConfigManager(markdownLinkResolver = { view, link, _ -> openLink(view, link) }),
            loading = !isComplete,
            customMarkDownInfo = CustomMarkDownInfo(linkHandler = ::openLink),
            maxContentWidth = width - textView.paddingLeft - textView.paddingRight,
            payload = null,
        )
        struct.markwon.setMarkdown(textView, content)
    }

    fun setMarkdownContentWithRef(textView: SimpleMarkdownTextView, content: String, isComplete: Boolean) {
        setMarkdownContent(textView, content, isComplete)
    }

    /** Web links open outside; links to local paths have no file to preview here and stay text. */
    private fun openLink(view: View, link: String) {
        when (ConversationMarkdownArtifactLinkPolicy.resolve(link, null)) {
            ConversationMarkdownArtifactLinkPolicy.Resolution.External -> LinkResolverDef().resolve(view, link)
            else -> Unit
        }
    }
}
