/*
 * Applies one combined task state to the screen. It submits the items to the adapter and, once the
 * list commits, decides whether to jump to the top and records the new top item's key. The content
 * views are drawn either at once or after that commit, as the resolver decides. topListItemKey,
 * shouldScrollToTop and suppressNextTopChangedScrollTaskId stay on the fragment between calls.
 */
package com.bytedance.trae.home.solo.task

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.home.solo.task.TaskFragment.TaskContentState

internal fun TaskFragment.taskContentCollector(
    recyclerView: RecyclerView?,
    emptyStateView: View,
    searchLoadingView: View,
    searchEmptyView: View,
    searchEmptyText: TextView,
    networkErrorView: View,
    state: TaskContentState
) {
    val items = state.items
    // Only task rows reach the resolver and the pin checks; any other item kinds are dropped here.
    val taskRows = items.filterIsInstance<TaskListItem.TaskRow>()
    val tasks = taskRows.map { it.task }

    val shouldWaitForCommit = TaskSearchContentResolver.shouldWaitForListCommitBeforeShowingContent(
        tasks = tasks,
        hasError = state.hasError,
        isSearchMode = state.isSearchMode,
        query = state.query,
        isSearchLoading = state.isSearchLoading,
        searchResults = state.searchResults
    )

    setTaskListItemAnimationsSuppressed(
        recyclerView = recyclerView,
        suppressed = TaskSearchContentResolver.shouldSuppressListItemAnimations(
            isSearchMode = state.isSearchMode,
            query = state.query
        )
    )

    val updateUI: () -> Unit = {
        renderTaskContent(
            state = state,
            recyclerView = recyclerView,
            emptyStateView = emptyStateView,
            searchLoadingView = searchLoadingView,
            searchEmptyView = searchEmptyView,
            searchEmptyText = searchEmptyText,
            networkErrorView = networkErrorView
        )
    }

    view?.let { v -> renderTaskListViewMode(v, state.selectedView) }

    // This callback runs after the adapter has applied the list, so the scroll and the top-key
    // update see the new rows.
    adapter.submitList(items) {
        val oldTopId = topListItemKey
        val newTopItem = items.firstOrNull()
        val newTopId = newTopItem?.let { listIdentityKey(it) }
        val hasPrevTop = oldTopId != null
        // A change needs a previous key, so the first commit, where oldTopId is null, never
        // scrolls. Keys A then B give true.
        val topChanged = hasPrevTop && newTopId != null && newTopId != oldTopId
        // Skips the scroll when the new top task is the one marked for suppression and it is now
        // pinned.
        val suppressForToggledPinnedTask = topChanged &&
            suppressNextTopChangedScrollTaskId != null &&
            tasks.firstOrNull()?.let { topTask ->
                topTask.id == suppressNextTopChangedScrollTaskId && topTask.isPinned
            } == true

        val shouldAutoScrollToTop = shouldScrollToTop || (topChanged && !suppressForToggledPinnedTask)
        // An empty list never scrolls and leaves shouldScrollToTop set for a later commit.
        if (shouldAutoScrollToTop && items.isNotEmpty()) {
            taskShortcutsAppBar?.setExpanded(true, false)
            recyclerView?.scrollToPosition(0)
            shouldScrollToTop = false
        }

        // The suppression ends once the task shows up pinned or is gone from the list.
        suppressNextTopChangedScrollTaskId?.let { suppressedTaskId ->
            val shouldClearSuppression = tasks.any { task ->
                task.id == suppressedTaskId && task.isPinned
            } || tasks.none { task ->
                task.id == suppressedTaskId
            }
            if (shouldClearSuppression) {
                suppressNextTopChangedScrollTaskId = null
            }
        }

        topListItemKey = newTopId

        // Drawing here keeps the content views in step with the rows the adapter now shows.
        if (shouldWaitForCommit) {
            updateUI()
        }

        trackStableContentIfNeeded(state = state)
    }

    // Otherwise the content is drawn at once, before the diff finishes.
    if (!shouldWaitForCommit) {
        updateUI()
    }
}
