/*
 * Starts fenced code blocks through the parent fence parser while the text streams in, and rejects
 * lines indented four or more columns.
 */
package io.noties.markwon.maybe

import org.commonmark.internal.FencedCodeBlockParser
import org.commonmark.node.FencedCodeBlock
import org.commonmark.parser.block.AbstractBlockParserFactory
import org.commonmark.parser.block.BlockStart
import org.commonmark.parser.block.MatchedBlockParser
import org.commonmark.parser.block.ParserState

/**
 * A fenced code block read while the text is still streaming (the default fenced block parser is
 * off then); an unclosed fence runs to the end of the text.
 */
class MaybeFencedCodeBlockParser(fenceChar: Char, fenceLength: Int, fenceIndent: Int) :
    FencedCodeBlockParser(fenceChar, fenceLength, fenceIndent) {

    class Factory : AbstractBlockParserFactory() {
        override fun tryStart(state: ParserState, matchedBlockParser: MatchedBlockParser): BlockStart? {
            val indent = state.indent
            // Four columns of indent make an indented code block, not a fence.
            if (indent >= 4) {
                return BlockStart.none()
            }
            val nextNonSpace = state.nextNonSpaceIndex
            val parser = checkOpener(state.line, nextNonSpace, indent) ?: return BlockStart.none()
            // The block continues right after the fence characters, so the info string is read
            // from there. For "  ```kotlin" the fence starts at 2 and is 3 long, so parsing
            // resumes at 5.
            return BlockStart.of(parser).atIndex(nextNonSpace + (parser.block as FencedCodeBlock).fenceLength)
        }
    }
}
