/*
 * Builds one MySpaceUiState from the latest values of seven combined flows, which arrive in fixed
 * positional order. For the selected tab it picks either search results or the tab's baseline
 * data, and reads total, paging, loading and failure flags from that same source. Lark and Cloud
 * data come from the repository snapshot, while Pc gets a default-constructed tab snapshot.
 */
package com.bytedance.trae.kmp.home.myspace.viewmodel

import com.bytedance.trae.kmp.home.myspace.data.MySpaceSnapshot
import com.bytedance.trae.kmp.home.myspace.data.MySpaceTabSnapshot

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<MySpaceUiState>.emitCombinedState(
  values: Array<Any?>,
  model: MySpaceViewModel,
) {
  // Positions 0 to 6 must match the order in which the flows were combined, or these casts throw
  // ClassCastException.
  val tab = values[0] as MySpaceTab
  val viewMode = values[1] as MySpaceViewMode
  val isSearchActive = values[2] as Boolean
  val searchQuery = values[3] as String
  val snapshot = values[4] as MySpaceSnapshot
  val isRefreshing = values[5] as Boolean
  val menuState = values[6] as MySpaceMenuState?
  val searchSnapshot = when (tab) {
    MySpaceTab.Cloud -> snapshot.search
    MySpaceTab.Lark -> snapshot.larkSearch.toCloudSearchSnapshot()
    MySpaceTab.Pc -> snapshot.search
  }
  val tabSnapshot = when (tab) {
    MySpaceTab.Cloud -> snapshot.toTabSnapshot()
    MySpaceTab.Lark -> snapshot.lark
    MySpaceTab.Pc -> MySpaceTabSnapshot()
  }
  // A query of only spaces trims to an empty string and becomes null, and an inactive search
  // always gives null.
  val trimmedSearchQuery = if (isSearchActive) {
    searchQuery.trim().takeIf(String::isNotEmpty)
  } else {
    null
  }
  // Search results are shown only once they belong to the current non-blank query.
  val useSearchResults = isSearchActive &&
    trimmedSearchQuery != null && searchSnapshot.query == trimmedSearchQuery
  // Only Cloud with search opened but no query typed yet shows its baseline sorted by newest mtime
  // first.
  val tabBaselineArtifacts = when {
    tab != MySpaceTab.Cloud -> {
      tabSnapshot.artifacts
    }

    !isSearchActive || trimmedSearchQuery != null -> {
      tabSnapshot.artifacts
    }

    else -> {
      tabSnapshot.artifacts.sortedByMtimeDescending()
    }
  }
  val displayArtifacts = run {
    val effectiveBaselineArtifacts = if (useSearchResults) {
      searchSnapshot.artifacts
    } else {
      tabBaselineArtifacts
    }
    // Lark items lose their pin state on both the search path and the baseline path.
    if (tab == MySpaceTab.Lark) {
      effectiveBaselineArtifacts.withoutPinState()
    } else {
      effectiveBaselineArtifacts
    }
  }
  val tabs = model.availableTabs()
  // An active search forces List view, and submittedSearchQuery is set only when the results match
  // the query. Total uses the search total, Cloud's overall snapshot total, or else the count of
  // loaded tab artifacts. pinnedCount is 0 outside Cloud.
  emit(
    MySpaceUiState(
      selectedTab = tab,
      availableTabs = tabs,
      viewMode = if (isSearchActive) MySpaceViewMode.List else viewMode,
      isSearchActive = isSearchActive,
      searchQuery = searchQuery,
      submittedSearchQuery = trimmedSearchQuery.takeIf { useSearchResults },
      artifacts = displayArtifacts,
      total = if (useSearchResults) {
        searchSnapshot.total
      } else if (tab == MySpaceTab.Cloud) {
        snapshot.total
      } else {
        tabSnapshot.artifacts.size.toLong()
      },
      pinnedCount = if (tab != MySpaceTab.Cloud) {
        0L
      } else if (useSearchResults) {
        searchSnapshot.pinnedCount
      } else {
        snapshot.pinnedCount
      },
      hasLoadedFirstPage = if (useSearchResults) {
        searchSnapshot.hasLoadedFirstPage
      } else {
        tabSnapshot.hasLoadedFirstPage
      },
      isLoadingFirstPage = if (useSearchResults) {
        searchSnapshot.isLoadingFirstPage
      } else {
        tabSnapshot.isLoadingFirstPage
      },
      isRefreshing = isRefreshing,
      hasNextPage = if (useSearchResults) {
        searchSnapshot.nextPageToken != null
      } else {
        tabSnapshot.nextPageToken != null
      },
      isLoadingNextPage = if (useSearchResults) {
        searchSnapshot.isLoadingNextPage
      } else {
        tabSnapshot.isLoadingNextPage
      },
      nextPageFailed = if (useSearchResults) {
        searchSnapshot.nextPageFailed
      } else {
        tabSnapshot.nextPageFailed
      },
      menu = menuState,
      isLarkAuthorized = snapshot.larkAuth.isAuthorized,
      isLarkCheckingAuthorization = snapshot.larkAuth.isChecking,
      larkProvider = model.larkProvider(),
      thumbnailRequests = if (tab == MySpaceTab.Cloud) {
        // Thumbnail requests are built only for Cloud and cover exactly the artifacts being
        // displayed.
        model.thumbnailRequests(displayArtifacts)
      } else {
        emptyMap()
      },
      htmlShareEnabled = model.htmlShareEnabled,
    ),
  )
}
