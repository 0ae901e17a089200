/*
 * Puts the custom table block parser into a commonmark parser and passes HTML and plain-text
 * rendering to a stock TablesExtension. This works because the custom parser builds the same
 * TableBlock, TableRow and TableCell nodes that the stock renderers handle.
 */
package io.noties.markwon.ext.tables

import org.commonmark.ext.gfm.tables.TablesExtension
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer
import org.commonmark.renderer.text.TextContentRenderer

/**
 * Extension that adds support for parsing and rendering
 * GitHub Flavored Markdown tables.
 *
 */
class CustomTablesExtension : Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension, TextContentRenderer.TextContentRendererExtension {

    private val tablesExtension = TablesExtension.create() as TablesExtension

    override fun extend(parserBuilder: Parser.Builder) {
        // This adds the custom factory to the builder, so this parser handles pipe tables.
        parserBuilder.customBlockParserFactory(CustomTableBlockParser.Factory())
    }

    override fun extend(rendererBuilder: HtmlRenderer.Builder) {
        tablesExtension.extend(rendererBuilder)
    }

    override fun extend(rendererBuilder: TextContentRenderer.Builder) {
        tablesExtension.extend(rendererBuilder)
    }

}
