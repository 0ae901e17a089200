/*
 * Table plugin whose parser setup adds only CustomTablesExtension. The override does not call
 * super, so TablePlugin's own parser configuration is not applied. Rendering uses the TableTheme
 * built in theme2.
 */
package io.noties.markwon.ext.tables

import io.noties.markwon.scrollable.ScrollBarTheme
import org.commonmark.parser.Parser

/**
 * Tables parsed by CustomTablesExtension (the header line may be the last line of a paragraph) and
 * drawn as stock table rows with the table theme of theme2.
 */
class TablePlugin2(
    private val theme2: TableTheme2,
    private val scrollBarTheme: ScrollBarTheme,
    private val options: TableOptions
) : TablePlugin(theme2.tableTheme) {

    override fun configureParser(builder: Parser.Builder) {
        builder.extensions(listOf(CustomTablesExtension()))
    }
}
