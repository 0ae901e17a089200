/*
 * Adapts a span function that takes an item into one that takes an index, passing the span scope
 * through unchanged with items[index] as the item.
 */
package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact

private class GridItemSpanFunction(
    private val span: (LazyGridItemSpanScope, Any) -> androidx.compose.foundation.lazy.grid.GridItemSpan,
    private val items: List<MySpaceArtifact>,
) : (LazyGridItemSpanScope, Int) -> androidx.compose.foundation.lazy.grid.GridItemSpan {
    /**
     * An index outside items throws before span is called.
     */
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): androidx.compose.foundation.lazy.grid.GridItemSpan = span(scope, items[index])
}
