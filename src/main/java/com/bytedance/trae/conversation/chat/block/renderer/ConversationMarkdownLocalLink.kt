/*
 * Finds http(s) links that point at the local machine in conversation markdown and decides what
 * happens when one is tapped. rewriteBareLinks matches bare local URLs with a regex. It leaves
 * alone any match inside a backtick code span, in a link destination or in an angle-bracket
 * autolink, and wraps the rest as [url](url). open first shows an unsupported toast for local URLs
 * in local or IDE conversations. Otherwise it starts the HTML preview screen, through the
 * conversation activity's launcher when the context resolves to one.
 */
package com.bytedance.trae.conversation.chat.block.renderer

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import com.bytedance.trae.common.widget.CustomToast
import com.bytedance.trae.conversation.ConversationActivity
import com.bytedance.trae.conversation.chat.block.AgentContentBlock
import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.kmp.artifacts.html.HtmlArtifactPreviewActivity
import com.bytedance.trae.multilanguage.R
import java.util.Locale

object ConversationMarkdownLocalLink {
    private val BARE_LOCAL_URL = Regex(
        pattern = """https?://(?:localhost|127\.0\.0\.1|0\.0\.0\.0|\[::1]|(?:[A-Za-z0-9-]+\.)+localhost)(?::\d+)?(?:[/#?][^\s<]*)?""",
        option = RegexOption.IGNORE_CASE,
    )
    private val LOCAL_HOSTS = setOf("localhost", "127.0.0.1", "0.0.0.0", "::1")

    /** Only http(s) URLs are previewable. */
    fun isPreviewUrl(url: String): Boolean =
        url.trim().substringBefore(':', "").lowercase(Locale.ROOT) in setOf("http", "https")

    /** host 为 localhost / 127.0.0.1 / 0.0.0.0 / ::1 或 *.localhost 时视为本地链接。 */
    fun isLocal(url: String): Boolean {
        // A parse failure or a URI with no host gives false.
        val host = runCatching { Uri.parse(url).host?.lowercase(Locale.ROOT) }.getOrNull() ?: return false
        return host in LOCAL_HOSTS || host.endsWith(".localhost")
    }

    fun rewriteBareLinks(markdown: String): String {
        // A quick substring check skips code-range scanning and the regex when no local host text
        // is present. Only "localhost" is compared case-insensitively here.
        if (!markdown.contains("localhost", ignoreCase = true) &&
            !markdown.contains("127.0.0.1") &&
            !markdown.contains("0.0.0.0") &&
            !markdown.contains("[::1]")
        ) return markdown
        // Ranges are computed once on the original text, and match ranges from replace also refer
        // to that text, so the two can be compared directly.
        val codeRanges = markdownCodeRanges(markdown)
        return BARE_LOCAL_URL.replace(markdown) { match ->
            if (codeRanges.any { match.range.first in it } ||
                isMarkdownLinkDestination(markdown, match.range.first) ||
                isAngleBracketAutolink(markdown, match.range.first, match.range.last)
            ) return@replace match.value
            // The flag records whether the URL directly follows a '*' emphasis marker.
            val trimEmphasisMarker = match.range.first > 0 && markdown[match.range.first - 1] == '*'
            val (url, suffix) = splitTrailingPunctuation(match.value, trimEmphasisMarker)
            "[$url]($url)$suffix"
        }
    }

    fun open(
        context: Context,
        url: String,
        previewContext: AgentContentBlock.MarkdownLinkPreviewContext,
    ) {
        // When the toast was shown, no preview is opened.
        if (showUnsupportedIfLocalConversation(context, url, previewContext.cliType)) return
        val intent = HtmlArtifactPreviewActivity.createIntent(
            context,
            HtmlArtifactPreviewActivity.linkPreviewRequest(
                url,
                previewContext.cliConversationId,
                previewContext.cliType,
            ),
        )
        // Only one level of ContextWrapper is unwrapped when looking for the ConversationActivity.
        val activity = context as? ConversationActivity
            ?: (context as? ContextWrapper)?.baseContext as? ConversationActivity
        if (activity != null) activity.previewWebViewLauncher.launch(intent)
        else context.startActivity(intent)
    }

    /** Local URL in a local/IDE conversation → unsupported toast. */
    fun showUnsupportedIfLocalConversation(context: Context, url: String, cliType: String?): Boolean {
        // Both conditions must hold, so local URLs in other conversation types still open the
        // preview.
        if ((cliType == CliType.LOCAL.value || cliType == CliType.IDE.value) && isLocal(url)) {
            CustomToast.showLong(context, context.getString(R.string.trae_skill_preview_unsupported))
            return true
        }
        return false
    }

    /** 紧跟在 `](` 之后——已是 `[text](url)` 的 destination，再包裹会嵌套。 */
    private fun isMarkdownLinkDestination(markdown: String, start: Int): Boolean =
        start >= 2 && markdown[start - 1] == '(' && markdown[start - 2] == ']'

    /**
     * Pairs backtick runs of equal length. For "a ``x`y`` b", the run at 2 (length 2) opens, the
     * single backtick at 5 is ignored, and the run at 7 closes, giving the range 2 until 9.
     */
    private fun markdownCodeRanges(text: String): List<IntRange> {
        val ranges = mutableListOf<IntRange>()
        var start = -1
        var delimiterLength = 0
        var index = 0
        while (index < text.length) {
            // Escaped backticks neither open nor close a span.
            if (text[index] != '`' || text.isEscaped(index)) {
                index++
                continue
            }
            val runStart = index
            while (index < text.length && text[index] == '`') index++
            val currentLength = index - runStart
            if (start < 0) {
                start = runStart
                delimiterLength = currentLength
            } else if (currentLength == delimiterLength) {
                ranges += start until index
                start = -1
                delimiterLength = 0
            }
        }
        // An unclosed run marks everything up to the end as code, so URLs after it are not
        // rewritten.
        if (start >= 0) ranges += start until text.length
        return ranges
    }

    private fun String.isEscaped(index: Int): Boolean {
        var count = 0
        var pos = index - 1
        while (pos >= 0 && this[pos] == '\\') {
            count++
            pos--
        }
        // An odd number of directly preceding backslashes means the character is escaped. With
        // "\\`", the backtick is not escaped.
        return count % 2 == 1
    }

    /** [start, endInclusive] 已被 `<` ... `>` 自动链接包裹， bare pattern 不该把它再改写。 */
    private fun isAngleBracketAutolink(text: String, start: Int, endInclusive: Int): Boolean =
        start > 0 && text[start - 1] == '<' && endInclusive + 1 < text.length && text[endInclusive + 1] == '>'

    /** 从末尾剥掉尾部字符，返回 (干净url, 被剥离的尾部)。 */
    private fun splitTrailingPunctuation(text: String, trimEmphasisMarker: Boolean): Pair<String, String> {
        val clean = if (trimEmphasisMarker) {
            text.trimEnd(*charArrayOf())
        } else {
            text.trimEnd(*charArrayOf())
        }
        // The suffix is whatever follows the clean part of the text, and it is placed after the
        // generated link.
        return clean to text.substring(clean.length)
    }
}
