/*
 * Redraws the search header from a mode-and-query pair, but only while the fragment has a view.
 */
package com.bytedance.trae.home.solo.task

internal fun TaskFragment.searchHeaderRenderer(
    pair: Pair<Boolean, String>
) {
    val (searchMode, query) = pair
    view?.let { v -> renderSearchHeader(v, searchMode, query) }
}
