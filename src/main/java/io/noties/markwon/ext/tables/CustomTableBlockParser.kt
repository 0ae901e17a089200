/*
 * Parses pipe tables as a commonmark block. When a line follows a paragraph, the Factory tests two
 * things: the paragraph's last line must contain a pipe, and the current line must be a valid
 * separator row. If both hold, it cuts that header line out of the paragraph and starts a parser
 * holding the column alignments and header cell texts. The parser then gathers the following lines
 * that contain a pipe. In parseInlines it builds a TableHead with one row and a lazily created
 * TableBody, each row sized to the header's cell count, with every cell trimmed and inline-parsed.
 */
package io.noties.markwon.ext.tables

import com.valreria.business.markdown.api.depend.markdownLoggerDelegate
import org.commonmark.ext.gfm.tables.TableBlock
import org.commonmark.ext.gfm.tables.TableBody
import org.commonmark.ext.gfm.tables.TableCell
import org.commonmark.ext.gfm.tables.TableHead
import org.commonmark.ext.gfm.tables.TableRow
import org.commonmark.ext.gfm.tables.internal.TableBlockParser
import org.commonmark.node.Block
import org.commonmark.node.Node
import org.commonmark.parser.InlineParser
import org.commonmark.parser.block.AbstractBlockParser
import org.commonmark.parser.block.BlockContinue
import org.commonmark.parser.block.BlockStart
import org.commonmark.parser.block.MatchedBlockParser
import org.commonmark.parser.block.ParserState

/**
 * The constructor is private, so only Factory creates instances. Factory always passes non-null
 * columns and headerCells, which parseInlines and parseCell dereference with !!.
 */
internal class CustomTableBlockParser private constructor(
    private val columns: List<TableCell.Alignment?>? = null,
    private val headerCells: List<String>? = null
) : AbstractBlockParser() {
    private val block: TableBlock = TableBlock()
    private val bodyLines = mutableListOf<CharSequence>()
    /**
     * The first line passed to addLine is the separator row that the Factory has already parsed,
     * so it must be dropped rather than treated as a body row.
     */
    private var nextIsSeparatorLine = true

    override fun getBlock(): Block {
        return block
    }

    /**
     * Any line containing a pipe anywhere, even an escaped one, keeps the table going. The first
     * line without a pipe ends the block. The line is continued from state.index, so addLine
     * receives the rest of it.
     */
    override fun tryContinue(state: ParserState): BlockContinue? {
        return if (state.line.toString().contains("|")) {
            BlockContinue.atIndex(state.index)
        } else {
            BlockContinue.none()
        }
    }

    override fun addLine(line: CharSequence) {
        if (nextIsSeparatorLine) {
            // Skip the separator line (e.g. |---|---|)
            nextIsSeparatorLine = false
        } else {
            bodyLines.add(line)
        }
    }

    /**
     * The header's cell count fixes the width of every body row, so a body row's extra cells are
     * dropped and its missing cells become empty cells.
     */
    override fun parseInlines(inlineParser: InlineParser) {
        // Header
        val cellCount = headerCells!!.size
        val head: Node = TableHead()
        block.appendChild(head)
        val headerRow: Node = TableRow()
        head.appendChild(headerRow)
        for (i in 0 until cellCount) {
            val headerCell = headerCells[i]
            val cell = parseCell(headerCell, i, inlineParser)
            cell.isHeader = true
            headerRow.appendChild(cell)
        }

        var body: Node? = null
        for (line in bodyLines) {
            val cells = split(line)
            val cellCount1 = cellCount
            val row: Node = TableRow()
            run {
                var i = 0
                while (i < cellCount1) {
                    // For example, with three header cells the line "| a | b |" splits into " a "
                    // and " b ", so the third cell is parsed from an empty string.
                    val content = if (i < cells.size) cells[i] else ""
                    val cell1 = parseCell(content, i, inlineParser)
                    row.appendChild(cell1)
                    i++
                }
            }
            // The body is created only when the first body line arrives, so a table with a header
            // and separator alone has no TableBody node.
            if (body == null) {
                body = TableBody()
                block.appendChild(body)
            }
            body.appendChild(row)
        }
    }

    /**
     * A column index past the separator's column count leaves the cell's alignment unset. Factory
     * guarantees at least as many separator columns as header cells, so header cells always get
     * one.
     */
    private fun parseCell(cell: String, columnIndex: Int, inlineParser: InlineParser): TableCell {
        val tableCell = TableCell()

        if (columnIndex < columns!!.size) {
            val alignment = columns[columnIndex]
            tableCell.alignment = alignment
        }
        // trim
        var start = 0
        var end = cell.length - 1
        var startMatched = false
        // This trims characters at or below a space from both ends. For example, " a " gives start
        // 1 and end 1, producing "a". An all-blank cell leaves start past end, and subSequence
        // then yields an empty string.
        while (start <= end) {
            if (!startMatched) {
                if (cell[start] <= ' ') {
                    start++
                    continue
                }
                startMatched = true
            }
            if (cell[end] <= ' ') {
                end--
            } else {
                break
            }
        }
        val foo = cell.subSequence(start, end + 1).toString()
        inlineParser.parse(foo, tableCell)
        return tableCell
    }

    override fun canHaveLazyContinuationLines(): Boolean {
        return true
    }

    /**
     * This extends the library's table factory so that tryStart can hand off to its behaviour when
     * the paragraph content is not editable in place.
     */
    internal class Factory : TableBlockParser.Factory() {

        override fun tryStart(state: ParserState, matchedBlockParser: MatchedBlockParser): BlockStart? {
            val line = state.line
            // Without a preceding paragraph there is no header line, so no table can start.
            val paragraphContent = matchedBlockParser.paragraphContent ?: return BlockStart.none()
            // The header must be deleted from the paragraph buffer itself, which is only possible
            // on a StringBuilder. Any other type is logged and the superclass decides instead.
            if (paragraphContent !is StringBuilder) {
                markdownLoggerDelegate?.e(LOG_TAG, "paragraph content type:${paragraphContent::class.qualifiedName}; value:${paragraphContent}")
                return super.tryStart(state, matchedBlockParser)
            }
            // Check for a single-line paragraph (header line)
            val headerCandidate = paragraphContent.split("\n").last()
            if (headerCandidate.contains("|")) {
                // Check if the next line is a table definition
                val nextLine = line.subSequence(state.index, line.length)
                val cols = parseSeparator(nextLine)
                if (cols != null && !cols.isEmpty()) {
                    // The separator needs at least as many columns as the header, otherwise it's not a table
                    val headerCells = split(headerCandidate)
                    // The separator may have more columns than the header but not fewer. For
                    // example, a header "a|b" with separator "---|---|---" is accepted.
                    if (cols.size >= headerCells.size) {
                        // Remove header from paragraph
                        val len = paragraphContent.length
                        // Make sure to remove the line break before the header line
                        var startIndex = len - headerCandidate.length
                        if (startIndex > 0 && paragraphContent[startIndex - 1] == '\n') {
                            startIndex--
                        }
                        paragraphContent.delete(startIndex, len)
                        return BlockStart.of(CustomTableBlockParser(cols, headerCells)).atIndex(state.index)
                    }
                }
            }
            return BlockStart.none()
        }
    }

    companion object {
        private const val LOG_TAG = "md_table"
        /**
         * Trims the line, removes one leading pipe, and splits on unescaped pipes. Cells keep
         * their inner spaces, an empty cell between two pipes is kept, and nothing is added after
         * a final pipe.
         */
        private fun split(input: CharSequence): List<String> {
            var input = input
            input = input.toString()
            var start = 0
            var end = input.length - 1
            var startMatched = false
            while (start <= end) {
                if (!startMatched) {
                    if (input[start] <= ' ') {
                        start++
                        continue
                    }
                    startMatched = true
                }
                if (input[end] <= ' ') {
                    end--
                } else {
                    break
                }
            }
            var content = input.subSequence(start, end + 1).toString()
            if (content.startsWith("|")) {
                content = content.substring(1)
            }
            val cells: MutableList<String> = ArrayList()
            val current = StringBuilder()

            var idx = 0
            while (idx < content.length) {
                val ch = content[idx]
                when (ch) {
                    '\\' -> {
                        // A backslash before a pipe yields a literal pipe, and idx++ here together
                        // with the loop's own increment skips both characters. Any other backslash
                        // stays as text.
                        if (idx + 1 < content.length && content[idx + 1] == '|') {
                            // only consider this an escape if it's followed by a `|`
                            current.append('|')
                            idx++
                        } else {
                            // not an actual escape, so just add the backslash
                            current.append('\\')
                        }
                    }

                    '|' -> {
                        cells.add(current.toString())
                        current.setLength(0)
                    }

                    else -> {
                        current.append(ch)
                    }
                }

                idx++
            }
            // A trailing "a|b" yields "b" here. With "a|b|" the buffer is empty, so no extra empty
            // cell is added.
            if (current.length > 0) {
                cells.add(current.toString())
            }
            return cells
        }

        /**
         * Returns one alignment per column, or null if the line is not a separator. Each column is
         * an optional colon, one or more dashes, then an optional colon. For example, ":--|--:"
         * gives LEFT and RIGHT, while "---" alone is rejected because it has no pipe.
         */
        private fun parseSeparator(s: CharSequence): List<TableCell.Alignment?>? {
            val columns = mutableListOf<TableCell.Alignment?>()
            var pipes = 0
            var valid = false
            var i = 0
            while (i < s.length) {
                val c = s[i]
                when (c) {
                    '|' -> {
                        valid = true
                        // The pipe count is reset only when a column is read, so two pipes with
                        // only whitespace between them, such as "| |", reject the line.
                        pipes++
                        if (pipes > 1) {
                            // More than 1 pipe, not a valid separator line
                            return null
                        }
                        i++
                        continue
                    }

                    '-', ':' -> {
                        // Two columns with no pipe between them, as in "--- ---", are rejected.
                        if (pipes == 0 && columns.isNotEmpty()) {
                            // Need a pipe after the first column (first column doesn't need to start with one)
                            return null
                        }
                        pipes = 0
                        var left = false
                        var right = false
                        if (c == ':') {
                            left = true
                            i++
                        }
                        var dashes = false
                        while (i < s.length && s[i] == '-') {
                            i++
                            dashes = true
                        }
                        // Need at least one dash
                        if (!dashes) {
                            return null
                        }
                        if (i < s.length && s[i] == ':') {
                            right = true
                            i++
                        }
                        columns.add(getAlignment(left, right))
                        // The loop has already moved i past the dashes and colons, so it continues
                        // without incrementing.
                        continue
                    }

                    ' ', '\t' -> {
                        // Spaces OK
                        i++
                        continue
                    }

                    else -> {
                        // Others are not allowed
                        return null
                    }
                }
            }
            return if (!valid) {
                // Need at least one pipe
                null
            } else columns
        }

        /**
         * Both colons give CENTER and no colon gives null, which tableCellAlignment maps to
         * ALIGN_LEFT.
         */
        private fun getAlignment(left: Boolean, right: Boolean): TableCell.Alignment? {
            return if (left && right) {
                TableCell.Alignment.CENTER
            } else if (left) {
                TableCell.Alignment.LEFT
            } else if (right) {
                TableCell.Alignment.RIGHT
            } else {
                null
            }
        }
    }
}
