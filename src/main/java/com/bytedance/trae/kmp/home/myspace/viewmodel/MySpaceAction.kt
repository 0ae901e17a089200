/*
 * Defines the closed set of actions that can be sent for the My Space view. Because the interface
 * is sealed, a `when` over it can be exhaustive, so adding a case forces each such `when` to
 * handle it. Actions without parameters are data objects, and the rest are data classes carrying
 * the artifact id or value they act on.
 */
package com.bytedance.trae.kmp.home.myspace.viewmodel

sealed interface MySpaceAction {
  data class SelectTab(val tab: MySpaceTab) : MySpaceAction
  data object Refresh : MySpaceAction
  data class UpdateSearchQuery(val query: String) : MySpaceAction
  data object ActivateSearch : MySpaceAction
  data object ExitSearch : MySpaceAction
  data class SelectViewMode(val mode: MySpaceViewMode) : MySpaceAction
  data class OpenPreview(val artifactId: String) : MySpaceAction
  data class OpenInTask(val artifactId: String) : MySpaceAction
  data class StartNewChatWithDocument(val artifactId: String) : MySpaceAction
  /**
   * anchorX and anchorY travel with the artifact id so a receiver can place the more menu at that
   * point; CloseMore carries no position.
   */
  data class OpenMore(val artifactId: String, val anchorX: Float, val anchorY: Float) : MySpaceAction
  data object CloseMore : MySpaceAction
  data class Share(val artifactId: String) : MySpaceAction
  data class CopyLink(val artifactId: String) : MySpaceAction
  data class Pin(val artifactId: String) : MySpaceAction
  data class Unpin(val artifactId: String) : MySpaceAction
  data object RequestLarkAuthorization : MySpaceAction
  data object LarkAuthorizationCompleted : MySpaceAction
  data object LoadNextPage : MySpaceAction
  data object HideKeyboard : MySpaceAction
}
