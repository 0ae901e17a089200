package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_my_space_empty
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceAction
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceUiState
import com.bytedance.trae.kmp.ui.components.TraePullToRefreshBox
import com.bytedance.trae.kmp.ui.generated.resources.Res as UiRes
import com.bytedance.trae.kmp.ui.generated.resources.trae_common_loading
import com.bytedance.trae.kmp.ui.resources.kmpStringResource

@Composable
private fun MySpaceEmptyState(
    message: String = kmpStringResource(Res.string.cmp_my_space_empty),
    testTag: String = "cmp_my_space_empty_state"
) {
    // A scrollable column rather than a plain box, so the pull gesture still reaches the refresh
    // box when there are no artifacts.
    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag(testTag),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        item {
            Text(text = message)
        }
    }
}

@Composable
private fun MySpaceLark(
    state: MySpaceUiState,
    authorizationMessage: String,
    onAction: (MySpaceAction) -> Unit,
    listState: LazyListState
) {
    val loadingDescription = kmpStringResource(UiRes.string.trae_common_loading)
    // The authorization check comes first, so neither the prompt nor the list shows until it
    // finishes.
    when {
        state.isLarkCheckingAuthorization -> {
            MySpaceLoadingIndicator(
                loadingDescription,
                Modifier
                    .fillMaxWidth()
                    .padding(top = MySpaceInitialLoadingTopPadding)
            )
        }

        !state.isLarkAuthorized -> {
            MySpaceLarkAuthorizationPrompt(
                authorizationMessage,
                onAction
            )
        }

        else -> {
            // Pulling is blocked during search and during any page load, so a refresh cannot start
            // alongside another load.
            val pullEnabled by rememberUpdatedState(
                !state.isSearchActive && !state.isLoadingFirstPage && !state.isLoadingNextPage
            )
            TraePullToRefreshBox(
                state.isRefreshing,
                pullEnabled,
                { onAction(MySpaceAction.Refresh) },
                loadingDescription
            ) {
                Box(modifier = Modifier.fillMaxSize()) {
                    // The empty message waits for a finished first page; before that, an empty
                    // list falls through to MySpaceList.
                    when {
                        // The first-page loading indicator is drawn over this box below.
                        state.isLoadingFirstPage && state.artifacts.isEmpty() -> Unit
                        state.hasLoadedFirstPage && state.artifacts.isEmpty() -> MySpaceEmptyState()
                        else -> MySpaceList(state, onAction, listState)
                    }
                }
                // Skipped while refreshing so the refresh box's own indicator is the only spinner
                // shown; otherwise it appears only while the first page loads with nothing to
                // show.
                if (state.isLoadingFirstPage && state.artifacts.isEmpty() && !state.isRefreshing) {
                    MySpaceLoadingIndicator(
                        loadingDescription,
                        Modifier
                            .align(Alignment.TopCenter)
                            .padding(top = MySpaceInitialLoadingTopPadding)
                    )
                }
            }
        }
    }
}
