/*
 * Loads the Lark first page once authorization holds, filtered by the active search query, or
 * unfiltered only if no first page has loaded yet.
 */
package com.bytedance.trae.kmp.home.myspace.viewmodel

internal suspend fun MySpaceViewModel.selectTab(
  shouldCheckLarkAuthorization: Boolean,
) {
  val authorized = if (shouldCheckLarkAuthorization) {
    repository.checkLarkAuthorization(larkProvider())
  } else {
    repository.snapshot.value.larkAuth.isAuthorized
  }
  if (!authorized) {
    return
  }
  val query = searchQuery.value.trim().takeIf(String::isNotEmpty)
  // An active search whose query is blank, such as "  ", loads nothing.
  if (isSearchActive.value && query == null) {
    return
  }
  if (isSearchActive.value) {
    repository.loadLarkFirstPage(query)
  } else if (!repository.snapshot.value.lark.hasLoadedFirstPage) {
    repository.loadLarkFirstPage(null)
  }
}
