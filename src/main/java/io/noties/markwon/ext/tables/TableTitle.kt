package io.noties.markwon.ext.tables

import org.commonmark.node.CustomBlock

/** A title line shown above a table. */
class TableTitle(val title: String) : CustomBlock()
