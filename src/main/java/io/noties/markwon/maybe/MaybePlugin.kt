/*
 * Swaps the inline bracket processor for MaybeLinkProcessor, adds the streaming fence parser and
 * renders MaybeNode as its children's plain text. processMarkdown runs before parsing and stores
 * the raw markdown in origin. The link processor can therefore read the whole text during the
 * parse.
 */
package io.noties.markwon.maybe

import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonPlugin
import io.noties.markwon.MarkwonVisitor
import io.noties.markwon.inlineparser.MarkwonInlineParserPlugin
import io.noties.markwon.inlineparser.OpenBracketInlineProcessor
import java.util.concurrent.atomic.AtomicReference
import org.commonmark.parser.Parser

/**
 * Parsing of a message that is still streaming: fenced code blocks through
 * MaybeFencedCodeBlockParser, and a link not yet closed at the end of the text ("[a](b") shown as
 * its plain text instead of brackets.
 */
class MaybePlugin : AbstractMarkwonPlugin() {
    /**
     * Shared with the link processor; it holds the last markdown passed in, and is empty before
     * the first.
     */
    private val origin = AtomicReference("")

    override fun configure(registry: MarkwonPlugin.Registry) {
        registry.require(MarkwonInlineParserPlugin::class.java) {
            it.factoryBuilder()
                .excludeInlineProcessor(OpenBracketInlineProcessor::class.java)
                .addInlineProcessor(MaybeLinkProcessor(origin))
        }
    }

    override fun processMarkdown(markdown: String): String {
        origin.set(markdown)
        return markdown
    }

    override fun configureParser(builder: Parser.Builder) {
        builder.customBlockParserFactory(MaybeFencedCodeBlockParser.Factory())
    }

    override fun configureVisitor(builder: MarkwonVisitor.Builder) {
        // Renders only the children, which are the raw text, and never the node the construct may
        // become.
        builder.on(MaybeNode::class.java) { visitor, node -> visitor.visitChildren(node) }
    }
}
