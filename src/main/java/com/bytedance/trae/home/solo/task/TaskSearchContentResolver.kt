/*
 * Two pure checks that the fragment asks while searching: whether to hold the empty and search
 * views back until the list commits its rows, and whether to turn off row animations.
 */
package com.bytedance.trae.home.solo.task

/** Decides how the list and the empty/search views change together while searching. */
object TaskSearchContentResolver {
    /**
     * With rows to show and no error, the empty and search views wait until the list has taken
     * the new rows, so they never flash over the old list.
     */
    fun shouldWaitForListCommitBeforeShowingContent(
        tasks: List<TaskModel>,
        hasError: Boolean,
        isSearchMode: Boolean,
        query: String,
        isSearchLoading: Boolean,
        searchResults: List<TaskModel>,
    ): Boolean {
        // An error view never waits for the list, since no rows are coming.
        if (hasError) return false
        return if (isSearchMode && query.isNotBlank()) {
            // A non-blank search waits only once results have arrived and are non-empty; while
            // loading, or with zero results, the views show at once.
            !isSearchLoading && searchResults.isNotEmpty()
        } else {
            tasks.isNotEmpty()
        }
    }

    /** Search results replace each other as the query changes; they are not animated. */
    fun shouldSuppressListItemAnimations(isSearchMode: Boolean, query: String): Boolean =
        isSearchMode && query.isNotBlank()
}
