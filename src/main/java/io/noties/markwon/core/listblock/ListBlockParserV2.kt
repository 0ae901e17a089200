/*
 * Holder for a list block parser factory that subclasses commonmark's ListBlockParser.Factory
 * without changes.
 */
package io.noties.markwon.core.listblock

import org.commonmark.internal.ListBlockParser

/**
 * The list block parser that replaces commonmark's default ListBlock parsing when the optimized
 * list setting is on (see MarkwonStruct.configureParser).
 */
class ListBlockParserV2 {
    class Factory : ListBlockParser.Factory()
}
