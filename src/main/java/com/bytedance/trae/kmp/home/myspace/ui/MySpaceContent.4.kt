package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_my_space_lark
import com.bytedance.trae.home.generated.resources.cmp_my_space_feishu
import com.bytedance.trae.home.generated.resources.cmp_my_space_search_empty_format
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactImageUiState
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactPrepareRequest
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceAction
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceUiState
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceViewMode
import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.ui.components.TraePullToRefreshBox
import com.bytedance.trae.kmp.ui.generated.resources.Res as TraeUiRes
import com.bytedance.trae.kmp.ui.generated.resources.trae_common_loading
import com.bytedance.trae.kmp.ui.resources.kmpStringResource

@Composable
private fun mySpaceLarkTitle(): String {
    // The title resource depends on whether the host environment is oversea.
    return kmpStringResource(
        if (KmpHostEnvironment.isOversea()) Res.string.cmp_my_space_lark
        else Res.string.cmp_my_space_feishu
    )
}

@Composable
private fun MySpaceCloud(
    state: MySpaceUiState,
    onAction: (MySpaceAction) -> Unit,
    baselineGridState: LazyGridState,
    baselineListState: LazyListState,
    searchListState: LazyListState,
    artifactImageStates: Map<String, ArtifactImageUiState>,
    onRetainArtifactImage: (key: String, request: ArtifactPrepareRequest) -> Unit,
    onReleaseArtifactImage: (key: String, request: ArtifactPrepareRequest) -> Unit,
    onArtifactImageLoadFailed: (key: String, request: ArtifactPrepareRequest) -> Unit
) {
    val loadingDescription = kmpStringResource(TraeUiRes.string.trae_common_loading)
    // False while search is active or while any page is loading.
    val isContentReady by rememberUpdatedState(
        !state.isSearchActive &&
                !state.isLoadingFirstPage &&
                !state.isLoadingNextPage
    )
    TraePullToRefreshBox(
        isRefreshing = state.isRefreshing,
        isContentReady = isContentReady,
        onRefresh = remember(onAction) { { onAction(MySpaceAction.Refresh) } },
        contentDescription = loadingDescription
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // Order matters: every search-results case is settled before the general empty check,
            // so a search with no hits shows the query-specific message. Search results that have
            // loaded and are not empty fall through to the list below.
            when {
                // The search loading indicator is drawn on top of the box below.
                state.isShowingSearchResults && state.isLoadingFirstPage -> Unit

                // Nothing to show until the first search page has loaded.
                state.isShowingSearchResults && !state.hasLoadedFirstPage -> Unit

                state.isShowingSearchResults &&
                        state.hasLoadedFirstPage &&
                        state.artifacts.isEmpty() -> {
                    // A null submitted query is formatted as an empty string.
                    MySpaceSearchEmptyState(state.submittedSearchQuery.orEmpty())
                }

                state.hasLoadedFirstPage && state.artifacts.isEmpty() -> {
                    MySpaceEmptyState()
                }

                // Search has its own list state, so scrolling the results never moves the baseline
                // list or grid position.
                state.isSearchActive -> {
                    MySpaceList(state = state, onAction = onAction, listState = searchListState)
                }

                // Only the grid receives the artifact image states and the retain, release and
                // failure callbacks.
                state.viewMode == MySpaceViewMode.Grid -> {
                    MySpaceGrid(
                        state = state,
                        onAction = onAction,
                        gridState = baselineGridState,
                        artifactImageStates = artifactImageStates,
                        onRetainArtifactImage = onRetainArtifactImage,
                        onReleaseArtifactImage = onReleaseArtifactImage,
                        onArtifactImageLoadFailed = onArtifactImageLoadFailed
                    )
                }

                else -> {
                    MySpaceList(state = state, onAction = onAction, listState = baselineListState)
                }
            }
        }
        // Drawn after the content Box so it sits on top. The matching first branch above leaves
        // the box empty.
        if (state.isShowingSearchResults && state.isLoadingFirstPage) {
            MySpaceLoadingIndicator(
                description = loadingDescription,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = MySpaceInitialLoadingTopPadding)
            )
        }
        // The baseline first-load indicator shows only before any page has loaded, and never while
        // a refresh is running.
        if (
            !state.isShowingSearchResults &&
            !state.hasLoadedFirstPage &&
            state.isLoadingFirstPage &&
            !state.isRefreshing
        ) {
            MySpaceLoadingIndicator(
                description = loadingDescription,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = MySpaceInitialLoadingTopPadding)
            )
        }
    }
}

@Composable
private fun MySpaceSearchEmptyState(query: String) {
    MySpaceEmptyState(
        message = kmpStringResource(Res.string.cmp_my_space_search_empty_format, query),
        testTag = "cmp_my_space_search_empty_state"
    )
}
