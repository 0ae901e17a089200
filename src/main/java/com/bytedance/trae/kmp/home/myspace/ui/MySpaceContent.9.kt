package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_my_space_library
import com.bytedance.trae.home.generated.resources.cmp_my_space_pinned
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactImageDecodeSize
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactImageUiState
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactPrepareRequest
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceAction
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceUiState
import com.bytedance.trae.kmp.ui.components.TraeLoadMoreEffect
import com.bytedance.trae.kmp.ui.generated.resources.trae_common_loading
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.kmp.ui.generated.resources.Res as UiRes

/**
 * These dp values drive both the grid layout and the decode size below. Changing one without the
 * other makes decoded images mismatch the cells.
 */
private const val MySpaceGridThumbnailHeight: Float = 178f
private const val MySpaceGridColumnSpacing: Float = 8f
private const val MySpaceGridHorizontalPadding: Float = 4f

// Lays out pinned and library artifacts in a two-column grid with section headers
// and a load-more footer.
@Suppress("ParameterWrapping", "LongParameterList", "LongMethod")
@Composable
private fun MySpaceGrid(
    state: MySpaceUiState,
    onAction: (MySpaceAction) -> Unit,
    gridState: LazyGridState,
    artifactImageStates: Map<String, ArtifactImageUiState>,
    onRetainArtifactImage: (String, ArtifactPrepareRequest) -> Unit,
    onReleaseArtifactImage: (String, ArtifactPrepareRequest) -> Unit,
    onArtifactImageLoadFailed: (String, ArtifactPrepareRequest) -> Unit,
) {
    val loadingLabel = kmpStringResource(UiRes.string.trae_common_loading)
    val pinnedTitle = kmpStringResource(Res.string.cmp_my_space_pinned)
    val libraryTitle = kmpStringResource(Res.string.cmp_my_space_library)
    val painters = rememberMySpaceGridPainters()
    val pinnedArtifacts = remember(state.artifacts, state.selectedTab) { state.pinnedArtifacts }
    val libraryArtifacts =
        remember(state.artifacts, state.selectedTab) { state.libraryArtifacts }
    val localDensity = LocalDensity.current
    // The footer stays hidden until the first page has loaded, and during a first-page load or a
    // refresh, so load-more cannot fire early.
    val footerVisible = state.hasLoadedFirstPage && !state.isLoadingFirstPage && !state.isRefreshing
    val footerLoadMore =
        remember(onAction) { { onAction(MySpaceAction.LoadNextPage) } }
    val mySpaceLoadMoreIndicator = TraeLoadMoreEffect(
        gridState = gridState,
        footerVisible = footerVisible,
        hasNextPage = state.hasNextPage,
        isLoadingNextPage = state.isLoadingNextPage,
        onLoadMore = footerLoadMore,
        loadingLabel = loadingLabel,
    )
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Decode size matches one grid cell: (maxWidth - 2 * horizontal padding - column spacing)
        // / 2. With maxWidth 360dp: (360 - 8 - 8) / 2 = 172dp, so 344px at density 2, with height
        // 178dp = 356px. It is recomputed only when the width or density changes.
        val gridImageDecodeSize = remember(maxWidth, localDensity) {
            ArtifactImageDecodeSize(
                widthPx = localDensity.roundToPx(
                    (
                        (maxWidth - (MySpaceGridHorizontalPadding * 2).dp - MySpaceGridColumnSpacing.dp)
                            / 2
                        ),
                ),
                heightPx = localDensity.roundToPx(MySpaceGridThumbnailHeight.dp),
            )
        }
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = MySpaceGridHorizontalPadding.dp)
                .testTag("cmp_my_space_grid"),
            state = gridState,
            verticalArrangement = Arrangement.Top,
            horizontalArrangement = Arrangement.spacedBy(MySpaceGridColumnSpacing.dp),
        ) {
            if (pinnedArtifacts.isNotEmpty()) {
                sectionHeader(pinnedTitle, "pinned", 0.dp)
                items(
                    count = pinnedArtifacts.size,
                    key = { "pinned_${pinnedArtifacts[it].id}" },
                ) { index ->
                    MySpaceGridPinnedItem(
                        artifacts = pinnedArtifacts,
                        index = index,
                        painters = painters,
                        artifactStates = artifactImageStates,
                        onRetainArtifactImage = onRetainArtifactImage,
                        onReleaseArtifactImage = onReleaseArtifactImage,
                        onArtifactImageLoadFailed = onArtifactImageLoadFailed,
                        onAction = onAction,
                        myspaceState = state,
                        myspaceCoverDecodeSize = gridImageDecodeSize,
                    )
                }
                // The library header appears only when a pinned section exists. With no pinned
                // items, library items start at the top without a header.
                if (libraryArtifacts.isNotEmpty()) {
                    sectionHeader(libraryTitle, "library", 7.dp)
                }
            }
            // Library items are emitted even when there are no pinned items, and an empty list
            // adds no cells.
            items(
                count = libraryArtifacts.size,
                key = { "library_${libraryArtifacts[it].id}" },
            ) { index ->
                MySpaceGridLibraryItem(
                    artifacts = libraryArtifacts,
                    index = index,
                    painters = painters,
                    artifactStates = artifactImageStates,
                    onRetainArtifactImage = onRetainArtifactImage,
                    onReleaseArtifactImage = onReleaseArtifactImage,
                    onArtifactImageLoadFailed = onArtifactImageLoadFailed,
                    onAction = onAction,
                    myspaceState = state,
                    myspaceCoverDecodeSize = gridImageDecodeSize,
                )
            }
            // The load-more indicator is added last so it follows every artifact cell.
            mySpaceLoadMoreIndicator()
        }
    }
}
