/*
 * Renders one lazy-list row: takes the element at index, casts it to MySpaceArtifact, and passes
 * it to ListArtifact with the action callback and the title highlight query.
 */
package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceAction

private class ListItemContent8(private val items: List<Any?>, private val onAction: (MySpaceAction) -> Unit, private val titleHighlightQuery: String) :
    Function2<LazyItemScope, Int, Unit> {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index out of range throws here, and an element that is not a MySpaceArtifact fails
        // the cast with ClassCastException.
        val artifact = items[index] as MySpaceArtifact
        ListArtifact(artifact, onAction, titleHighlightQuery)
    }
}
