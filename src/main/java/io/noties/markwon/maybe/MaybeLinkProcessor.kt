/*
 * Extends bracket parsing to accept a link whose closing parenthesis is missing at the end of the
 * input, wrapping that link in a MaybeNode.
 */
package io.noties.markwon.maybe

import io.noties.markwon.inlineparser.OpenBracketInlineProcessor
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Pattern
import org.commonmark.node.Link
import org.commonmark.node.Node

class MaybeLinkProcessor(private val origin: AtomicReference<String>) : OpenBracketInlineProcessor() {
  companion object {
    val pattern: Pattern = Pattern.compile("^\\[[^\\(\\)]+\\]\\([^\\[\\)]*$")
    val title: Pattern = Pattern.compile("(?!\\[)([^\\]])*")
  }

  override fun parse(): Node? {
    // This applies only when the unparsed input is a suffix of the text in origin; otherwise the
    // usual bracket parsing runs.
    if (origin.get().endsWith(context.input())) {
      val original = match(pattern)
      if (original != null) {
        val matcher = title.matcher(original)
        // For [foo](bar, the lookahead skips the leading bracket, so the title is foo and the raw
        // text becomes the child.
        val title = if (matcher.find()) matcher.group() else ""
        return MaybeNode(Link("", title)).apply {
          appendChild(text(original))
        }
      }
    }
    return super.parse()
  }
}
