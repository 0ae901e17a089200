/*
 * Collects the picker view model's UI state for the bottom sheet, passing every emitted state to
 * one InputContextUiStateCollector built from the sheet's views. The caller's coroutine stays
 * suspended in collect while collection runs. The BooleanRef is passed as a reference, not a copy,
 * so the caller and the collector read and write the same directory-transition flag.
 */
package com.bytedance.trae.conversation.inputcontext

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.common.widget.TraeTitleBar
import kotlin.jvm.internal.Ref

/**
 * Runs as an extension on the sheet, so the collector receives the sheet itself alongside the
 * views it updates.
 */
internal suspend fun InputContextPickerBottomSheet.collectInputContextUiState(
    authorizationContainer: LinearLayout,
    searchContainer: View,
    searchVisibilityController: InputContextSearchVisibilityController,
    titleBar: TraeTitleBar,
    recycler: RecyclerView,
    projectFilesDirectoryTransitionPending: Ref.BooleanRef,
    loading: ImageView,
    stateContainer: LinearLayout,
    appendContainer: LinearLayout,
    adapter: InputContextPickerAdapter,
    appendLoading: ImageView,
    appendRetry: TextView,
    stateIcon: ImageView,
    stateMessage: TextView,
    stateSubtitle: TextView,
    stateAction: TextView,
    authorizationConfirm: TextView,
    layoutManager: LinearLayoutManager,
): Unit {
    // One collector instance handles every emission, so each state is rendered against the same
    // views, adapter and shared flag.
    viewModel.state.collect(
        InputContextUiStateCollector(
            sheet = this,
            authorizationContainer = authorizationContainer,
            searchContainer = searchContainer,
            searchVisibilityController = searchVisibilityController,
            titleBar = titleBar,
            recycler = recycler,
            projectFilesDirectoryTransitionPending = projectFilesDirectoryTransitionPending,
            loading = loading,
            stateContainer = stateContainer,
            appendContainer = appendContainer,
            adapter = adapter,
            appendLoading = appendLoading,
            appendRetry = appendRetry,
            stateIcon = stateIcon,
            stateMessage = stateMessage,
            stateSubtitle = stateSubtitle,
            stateAction = stateAction,
            authorizationConfirm = authorizationConfirm,
            layoutManager = layoutManager,
        )
    )
}
