package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_my_space_library
import com.bytedance.trae.home.generated.resources.cmp_my_space_pinned
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceAction
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceTab
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceUiState
import com.bytedance.trae.kmp.ui.components.TraeActivityIndicator
import com.bytedance.trae.kmp.ui.components.TraeLoadMoreEffect
import com.bytedance.trae.kmp.ui.generated.resources.Res as UiRes
import com.bytedance.trae.kmp.ui.generated.resources.trae_common_loading
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.kmp.ui.theme.TraeTheme

@Composable
private fun MySpaceList(
    state: MySpaceUiState,
    onAction: (MySpaceAction) -> Unit,
    listState: LazyListState
) {
    val loadingDescription = kmpStringResource(UiRes.string.trae_common_loading)
    // The pointer handler below is keyed on Unit and never restarts, so it reads state and
    // onAction through these holders to always see the latest values instead of the ones from the
    // first composition.
    val currentState by rememberUpdatedState(state)
    val currentOnAction by rememberUpdatedState(onAction)
    val pinnedTitle = kmpStringResource(Res.string.cmp_my_space_pinned)
    val libraryTitle = kmpStringResource(Res.string.cmp_my_space_library)
    // These are recomputed only when artifacts or the selected tab change, so the remembered
    // content below sees a stable list between those changes.
    val pinnedArtifacts = remember(
        state.artifacts,
        state.selectedTab
    ) { state.pinnedArtifacts }
    val libraryArtifacts = remember(
        state.artifacts,
        state.selectedTab
    ) { state.libraryArtifacts }
    val submittedSearchQuery = state.submittedSearchQuery
    // Returns the load-more footer content appended at the end of the list.
    val loadMoreState = TraeLoadMoreEffect(
        listState,
        state.hasLoadedFirstPage && !state.isLoadingFirstPage && !state.isRefreshing,
        state.hasNextPage,
        state.isLoadingNextPage,
        remember(onAction) {
            { onAction(MySpaceAction.LoadNextPage) }
        },
        loadingDescription,
        state.selectedTab == MySpaceTab.Cloud && !state.isSearchActive,
    )
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                // awaitEachGesture runs the block once per gesture, so every new touch sequence is
                // passed to handlePointerClick with the current state and callback.
                awaitEachGesture {
                    handlePointerClick(currentState, currentOnAction)
                }
            }
            .testTag("cmp_my_space_list"),
        state = listState,
        content = remember(
            state,
            onAction,
            submittedSearchQuery,
            pinnedArtifacts,
            pinnedTitle,
            libraryArtifacts,
            libraryTitle,
            loadMoreState
        ) {
            {
                if (state.isSearchActive) {
                    // Search results are one flat list of all artifacts with plain id keys, no
                    // section headers and no pinned indicator.
                    items(
                        items = state.artifacts,
                        key = { it.id },
                    ) { artifact ->
                        MySpaceArtifactRow(
                            artifact = artifact,
                            action = MySpaceArtifactAction.Click,
                            onAction = { action ->
                                onAction(MySpaceAction.ArtifactAction(action))
                            },
                            showPinnedIndicator = false,
                            highlightQuery = submittedSearchQuery,
                        )
                    }
                } else {
                    if (pinnedArtifacts.isNotEmpty()) {
                        sectionHeader(pinnedTitle, "pinned")
                        items(
                            items = pinnedArtifacts,
                            key = { "pinned_${it.id}" },
                        ) { artifact ->
                            MySpaceArtifactRow(
                                artifact = artifact,
                                action = MySpaceArtifactAction.Click,
                                onAction = { action ->
                                    onAction(MySpaceAction.ArtifactAction(action))
                                },
                                showPinnedIndicator = true,
                                highlightQuery = submittedSearchQuery,
                            )
                        }
                        // The library header appears only when a pinned section is shown above it;
                        // with no pinned items, library rows start without a header.
                        if (libraryArtifacts.isNotEmpty()) {
                            sectionHeader(libraryTitle, "library")
                        }
                    }
                    // Library rows are always emitted; an empty list adds nothing but the
                    // load-more footer.
                    items(
                        items = libraryArtifacts,
                        key = { "library_${it.id}" },
                    ) { artifact ->
                        MySpaceArtifactRow(
                            artifact = artifact,
                            action = MySpaceArtifactAction.Click,
                            onAction = { action ->
                                onAction(MySpaceAction.ArtifactAction(action))
                            },
                            showPinnedIndicator = false,
                            highlightQuery = submittedSearchQuery,
                        )
                    }
                }
                // The footer is added last in both branches, so it always sits below every
                // artifact row.
                loadMoreState(this)
            }
        },
    )
}

@Composable
private fun MySpaceLoadingIndicator(loadingDescription: String, modifier: Modifier = Modifier) {
    TraeActivityIndicator(
        modifier = modifier
            .size(MySpaceLoadingSize)
            .semantics { contentDescription = loadingDescription },
        color = TraeTheme.colors.bgBgInvertActive
    )
}

/**
 * The key goes only into the test tag; the header item itself is added without a lazy-list key.
 */
private fun LazyListScope.sectionHeader(title: String, key: String) {
    item {
        Column(
            modifier = Modifier.testTag("cmp_my_space_section_$key"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                color = TraeTheme.colors.textTextSecondary,
                style = TraeTheme.typography.footnoteStrong,
            )
        }
    }
}
