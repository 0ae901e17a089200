/*
 * A set of table look values, with the stock TableTheme built once from the given builder at
 * construction.
 */
package io.noties.markwon.ext.tables

/** Table look: the stock table theme, built from the given builder with the cell padding. */
class TableTheme2(
    builder: TableTheme.Builder,
    val tableWidth: Int,
    val tableMinWidth: Int,
    val cellMaxWidth: Int,
    val cellVerticalPadding: Int,
    val cellHorizontalPadding: Int,
    val cellMinWidth: Int,
    val textSize: Float,
    val lineSpacingExtra: Float,
    val bottomRoundCornerRadius: Float,
    val topRoundCornerRadius: Float,
    val textColor: Int,
    val enableTableWidthMatchParent: Boolean,
    val foregroundProvider: ForegroundProvider,
    val headerRowCount: Int,
) {
    /**
     * The stock theme takes a single cell padding, so the larger of the two values is used:
     * vertical 8 and horizontal 12 give 12.
     */
    val tableTheme: TableTheme = builder.tableCellPadding(Math.max(cellVerticalPadding, cellHorizontalPadding)).build()
}
