/*
 * Converts commonmark table cell alignments to integer codes, and those codes to Android text
 * layout alignments. A null alignment and any unknown code both fall back to left, which is
 * ALIGN_NORMAL.
 */
package io.noties.markwon.ext.tables

import android.text.Layout
import org.commonmark.ext.gfm.tables.TableCell

const val ALIGN_LEFT = 0

const val ALIGN_CENTER = 1

const val ALIGN_RIGHT = 2

fun tableCellAlignment(alignment: TableCell.Alignment?): Int {
    return when (alignment) {
        TableCell.Alignment.LEFT -> ALIGN_LEFT
        TableCell.Alignment.CENTER -> ALIGN_CENTER
        TableCell.Alignment.RIGHT -> ALIGN_RIGHT
        null -> ALIGN_LEFT
    }
}

fun layoutAlignment(alignment: Int): Layout.Alignment {
    return when (alignment) {
        ALIGN_LEFT -> Layout.Alignment.ALIGN_NORMAL
        ALIGN_CENTER -> Layout.Alignment.ALIGN_CENTER
        ALIGN_RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
        else -> Layout.Alignment.ALIGN_NORMAL
    }
}
