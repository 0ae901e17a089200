/*
 * Reloads the first page, optionally resetting overlays first, sends LoadFailed on failure, and
 * clears the refreshing flag either way.
 */
package com.bytedance.trae.kmp.home.myspace.viewmodel

internal suspend fun MySpaceViewModel.reloadBaseline(
  resetAllOverlays: Boolean,
) {
  val success = if (resetAllOverlays) {
    repository.resetAndLoadFirstPage()
  } else {
    repository.loadFirstPage()
  }
  if (!success) {
    effectsChannel.send(MySpaceEffect.LoadFailed)
  }
  isRefreshing.value = false
}
