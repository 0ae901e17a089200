/*
 * Renders one lazy-grid cell: it finds the artifact at the index, then draws it with GridArtifact
 * above a fixed spacer inside a Column. The image state and thumbnail request are looked up in
 * maps keyed by artifact id, and either may be null when that id has no entry. The painters,
 * callbacks and decode size are passed through unchanged.
 */
package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactImageDecodeSize
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactImageUiState
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactPrepareRequest
import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceAction
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceUiState

private class GridItemContent(
    private val items: List<MySpaceArtifact>,
    private val painters: MySpaceGridPainters,
    private val onAction: (MySpaceAction) -> Unit,
    private val artifactImageStates: Map<String, ArtifactImageUiState>,
    private val onRetainArtifactImage: (String, ArtifactPrepareRequest) -> Unit,
    private val onReleaseArtifactImage: (String, ArtifactPrepareRequest) -> Unit,
    private val onArtifactImageLoadFailed: (String, ArtifactPrepareRequest) -> Unit,
    private val state: MySpaceUiState,
    private val thumbnailDecodeSize: ArtifactImageDecodeSize,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    /**
     * Receives the grid item scope as an explicit first parameter because the class implements a
     * function type with a receiver.
     */
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // The index must lie within items; an index past the end throws before anything is drawn.
        val artifact = items[index]
        Column {
            GridArtifact(
                artifact,
                painters,
                onAction,
                artifactImageStates[artifact.id],
                onRetainArtifactImage,
                onReleaseArtifactImage,
                onArtifactImageLoadFailed,
                state.thumbnailRequests[artifact.id],
                thumbnailDecodeSize,
            )
            // The spacer sits inside the Column, so each cell carries its own 13 dp gap below the
            // artifact.
            Spacer(Modifier.height(13.dp))
        }
    }
}
