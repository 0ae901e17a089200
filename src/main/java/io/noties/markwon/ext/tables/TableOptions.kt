package io.noties.markwon.ext.tables

/**
 * Markwon tables plugin options.
 *
 * @property generateExcelLiteral defaults to false.
 *
 */
data class TableOptions(
  val generateExcelLiteral: Boolean = false
)
