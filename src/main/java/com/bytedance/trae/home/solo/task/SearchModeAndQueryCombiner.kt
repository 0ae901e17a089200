/*
 * Joins search mode and query into a pair, with the mode first.
 */
package com.bytedance.trae.home.solo.task

internal fun searchModeAndQueryCombiner(
    searchMode: Boolean,
    searchQuery: String
) = searchMode to searchQuery
