/*
 * Visitors that lay out block spacing, emphasis, fenced code blocks and table titles in the
 * rendered text. Each one records the builder length before writing a node's text, then applies
 * the node's spans from that point to the current end. Calls to blockStart and blockEnd go to the
 * registered block handler, which is what puts blocks on fresh lines and separates them with blank
 * lines.
 */
package com.valreria.business.markdown.impl.markwon

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import com.valreria.business.markdown.api.model.IMarkwonStruct
import io.noties.markwon.MarkwonVisitor
import io.noties.markwon.core.CoreProps
import io.noties.markwon.ext.tables.ForegroundProvider
import io.noties.markwon.ext.tables.TableTitle
import org.commonmark.node.Emphasis
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.Node

/** Blocks start on a new line and are followed by a blank line, except the last one. */
class ConfigureVisitorBlockHandler(private val struct: IMarkwonStruct) : MarkwonVisitor.BlockHandler {
    override fun blockStart(visitor: MarkwonVisitor, node: Node) {
        visitor.ensureNewLine()
    }

    override fun blockEnd(visitor: MarkwonVisitor, node: Node) {
        // ensureNewLine ends the current line only if it is not already ended; forceNewLine then
        // always adds one more line break, and that extra break is the blank line.
        if (visitor.hasNext(node)) {
            visitor.ensureNewLine()
            visitor.forceNewLine()
        }
    }
}

object EmphasisNodeVisitor : MarkwonVisitor.NodeVisitor<Emphasis> {
    override fun visit(visitor: MarkwonVisitor, emphasis: Emphasis) {
        val length = visitor.length()
        visitor.visitChildren(emphasis)
        // This does nothing when no span factory is registered for Emphasis, so the text stays
        // plain.
        visitor.setSpansForNodeOptional(emphasis, length)
    }
}

/** A fenced code block: its code, highlighted for its language. */
class FencedCodeBlockVisitor(private val struct: IMarkwonStruct) : MarkwonVisitor.NodeVisitor<FencedCodeBlock> {
    override fun visit(visitor: MarkwonVisitor, block: FencedCodeBlock) {
        visitCodeBlock(visitor, block.info, block.literal ?: "", block)
    }
}

/**
 * Writes a code block as a non-breaking-space line, then the code, then a line break if the code
 * lacks one, then a closing non-breaking space. The span starts before the first of these, so it
 * covers both padding lines. ReplacementCodePlugin uses this too.
 */
internal fun visitCodeBlock(visitor: MarkwonVisitor, info: String?, code: CharSequence, node: Node) {
    visitor.blockStart(node)
    val length = visitor.length()
    // Only a plain String goes through the syntax highlighter; any other CharSequence, such as
    // already-styled handler output, is appended untouched.
    visitor.builder()
        .append('\u00a0').append('\n')
        .append(if (code is String) visitor.configuration().syntaxHighlight().highlight(info, code) else code)
    visitor.ensureNewLine()
    visitor.builder().append('\u00a0')
    // This is set before the span call so that the code block span factory can read the language.
    CoreProps.CODE_BLOCK_INFO.set(visitor.renderProps(), info)
    visitor.setSpansForNodeOptional(node, length)
    visitor.blockEnd(node)
}

class TableTitleVisitor(private val struct: IMarkwonStruct) : MarkwonVisitor.NodeVisitor<TableTitle> {
    override fun visit(visitor: MarkwonVisitor, title: TableTitle) {
        visitor.blockStart(title)
        val length = visitor.length()
        visitor.builder().append(title.title)
        visitor.setSpansForNodeOptional(title, length)
        visitor.blockEnd(title)
    }
}

/** Tables draw no foreground over their cells. */
class TableForegroundProvider : ForegroundProvider {
    override fun getDrawable(text: CharSequence, start: Int, end: Int): Drawable = ColorDrawable(Color.TRANSPARENT)
}
