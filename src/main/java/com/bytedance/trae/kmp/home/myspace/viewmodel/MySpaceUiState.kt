/*
 * Holds one immutable snapshot of the My Space screen, with defaults for the Cloud tab, grid
 * layout and nothing loaded. Derived getters split artifacts into pinned and library sections only
 * when the Cloud tab is selected, and normalise the search query.
 */
package com.bytedance.trae.kmp.home.myspace.viewmodel

import com.bytedance.trae.kmp.artifacts.artifact.ArtifactPrepareRequest
import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact

data class MySpaceUiState(
  val selectedTab: MySpaceTab = MySpaceTab.Cloud,
  val availableTabs: List<MySpaceTab> = listOf(MySpaceTab.Cloud, MySpaceTab.Lark),
  val viewMode: MySpaceViewMode = MySpaceViewMode.Grid,
  val isSearchActive: Boolean = false,
  val searchQuery: String = "",
  val submittedSearchQuery: String? = null,
  val artifacts: List<MySpaceArtifact> = emptyList(),
  val total: Long = 0L,
  val pinnedCount: Long = 0L,
  val hasLoadedFirstPage: Boolean = false,
  val isLoadingFirstPage: Boolean = false,
  val isRefreshing: Boolean = false,
  val hasNextPage: Boolean = false,
  val isLoadingNextPage: Boolean = false,
  val nextPageFailed: Boolean = false,
  val menu: MySpaceMenuState? = null,
  val isLarkAuthorized: Boolean = false,
  val isLarkCheckingAuthorization: Boolean = false,
  val larkProvider: String = "feishu",
  val thumbnailRequests: Map<String, ArtifactPrepareRequest> = emptyMap(),
  val htmlShareEnabled: Boolean = false,
) {
  /**
   * Pinning applies only to the Cloud tab, so every other tab shows no pinned section.
   */
  internal val pinActionsEnabled: Boolean
    get() = selectedTab == MySpaceTab.Cloud

  val pinnedArtifacts: List<MySpaceArtifact>
    get() =
      if (pinActionsEnabled) {
        artifacts.filter { it.isPinned }
      } else {
        emptyList()
      }

  val libraryArtifacts: List<MySpaceArtifact>
    get() {
      // Non-Cloud tabs return artifacts unfiltered and in their loaded order.
      if (selectedTab != MySpaceTab.Cloud) {
        return artifacts
      }
      val hasPinned = artifacts.any { it.isPinned }
      // hasPinned stops all() from matching an empty list; with three pinned artifacts the library
      // is empty, but with one unpinned artifact all three come back sorted, pinned ones included.
      if (hasPinned && artifacts.all { it.isPinned }) {
        return emptyList()
      }
      return artifacts.sortedByMtimeDescending()
    }

  /**
   * Surrounding whitespace is trimmed, and a blank query such as "  " becomes null.
   */
  val effectiveSearchQuery: String?
    get() = searchQuery.trim().ifEmpty { null }

  /**
   * Results count as shown only once a query was submitted while search is active, so typing alone
   * does not switch the view.
   */
  val isShowingSearchResults: Boolean
    get() = isSearchActive && submittedSearchQuery != null

  val menuArtifactId: String?
    get() = menu?.artifactId
}
