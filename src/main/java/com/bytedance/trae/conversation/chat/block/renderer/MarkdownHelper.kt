/*
 * Renders markdown into a TextView by building a new MarkwonStruct on every call, sized to the
 * view's content width. One link handler is given to both the config's link resolver and the
 * custom markdown info. Preview URLs open in the link preview when a context is passed. Otherwise
 * a link opens through Markwon's default resolver only when the artifact link policy resolves it
 * as External.
 */
package com.bytedance.trae.conversation.chat.block.renderer

import android.view.View
import android.widget.TextView
import com.bytedance.trae.conversation.chat.block.AgentContentBlock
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
     * fences and links are kept as typed. With a [linkPreviewContext] (a conversation's reply) a
     * tapped web link opens in the link preview.
     */
    fun setMarkdownContent(
        textView: TextView,
        content: String,
        isComplete: Boolean,
        linkPreviewContext: AgentContentBlock.MarkdownLinkPreviewContext? = null,
    ) {
        val context = textView.context
        // An unmeasured view has width 0, so the screen width is used instead. Padding is
        // subtracted below: a 1080 px screen with 48 px padding on each side gives 984.
        val width = textView.width.takeIf { it > 0 } ?: context.resources.displayMetrics.widthPixels
        // Both link entry points share this handler, so a tap behaves the same whichever path
        // reports it.
        val open = { view: View, link: String -> openLink(view, link, linkPreviewContext) }
        val struct = MarkwonStruct(
            context,
            MarkdownConfigManager(markdownLinkResolver = { view, link, _ -> open(view, link) }),
            loading = !isComplete,
            customMarkDownInfo = CustomMarkDownInfo(linkHandler = open),
            maxContentWidth = width - textView.paddingLeft - textView.paddingRight,
            payload = null,
        )
        struct.markwon.setMarkdown(textView, content)
    }

    fun setMarkdownContentWithRef(textView: SimpleMarkdownTextView, content: String, isComplete: Boolean) {
        setMarkdownContent(textView, content, isComplete)
    }

    /**
     * A reply's web links open in the link preview, others outside; links to local paths have no
     * file to preview here and stay text.
     */
    private fun openLink(view: View, link: String, linkPreviewContext: AgentContentBlock.MarkdownLinkPreviewContext?) {
        if (linkPreviewContext != null && ConversationMarkdownLocalLink.isPreviewUrl(link)) {
            ConversationMarkdownLocalLink.open(view.context, link, linkPreviewContext)
            return
        }
        // Any policy result other than External leaves the tap without effect.
        when (ConversationMarkdownArtifactLinkPolicy.resolve(link, null)) {
            ConversationMarkdownArtifactLinkPolicy.Resolution.External -> LinkResolverDef().resolve(view, link)
            else -> Unit
        }
    }
}
