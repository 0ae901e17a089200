/*
 * Adapts a span function typed on MySpaceArtifact into one that takes an index, passing the span
 * scope through unchanged with items[index] as the artifact.
 */
package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact

private class GridItemSpanFunctionAt(
    private val span: (LazyGridItemSpanScope, MySpaceArtifact) -> androidx.compose.foundation.lazy.grid.GridItemSpan,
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
