package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactImageUiState
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactPrepareRequest
import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact
import com.bytedance.trae.kmp.home.myspace.data.MySpaceFeishuStatus
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceAction
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceTab
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceUiState
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceViewMode
import com.bytedance.trae.kmp.ui.theme.TraeTheme

// Feishu documents without a title show the given placeholder instead of their display name.
internal fun feishuDisplayTitle(artifact: MySpaceArtifact, untitledDocument: String): String =
  if (artifact.feishuStatus != MySpaceFeishuStatus.EmptyTitle) artifact.displayName else untitledDocument

// Root of the My Space screen: the tab row, the body of the selected tab, and the more menu
// for the artifact the menu was opened on, placed relative to the root position.
@Composable
fun MySpaceContent(
  state: MySpaceUiState,
  onAction: (MySpaceAction) -> Unit,
  gridState: LazyGridState = rememberLazyGridState(),
  listState: LazyListState = rememberLazyListState(),
  larkListState: LazyListState = rememberLazyListState(),
  imageStates: Map<String, ArtifactImageUiState> = emptyMap(),
  onPrepare: (String, ArtifactPrepareRequest) -> Unit = { _, _ -> },
  onPrepareCopy: (String, ArtifactPrepareRequest) -> Unit = { _, _ -> },
  onPrepareExport: (String, ArtifactPrepareRequest) -> Unit = { _, _ -> },
  modifier: Modifier = Modifier,
) {
  // The untitled placeholder is resolved once and shared by the tab row and the Lark body, so both
  // show the same text.
  val untitledDocument = mySpaceLarkTitle()
  // Holds this Box's offset in root coordinates and is refreshed on every layout pass. It is
  // Offset.Zero until the first pass, and the menu is placed from this value.
  val menuPosition = remember { mutableStateOf(Offset.Zero) }
  Box(
    modifier = modifier
      .fillMaxSize()
      .background(TraeTheme.colors.bgBgBaseSecondary)
      .onGloballyPositioned { coordinates ->
        menuPosition.value = coordinates.positionInRoot()
      }
      .testTag("cmp_my_space_root"),
  ) {
    Column(
      modifier = Modifier.fillMaxSize(),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      Spacer(Modifier.height(24.dp))

      MySpaceTabs(
        state.availableTabs,
        state.selectedTab,
        untitledDocument,
        onAction
      )

      // The gap below the tabs is 20dp in grid mode and 24dp in every other mode.
      Spacer(Modifier.height(if (state.viewMode == MySpaceViewMode.Grid) 20.dp else 24.dp))

      when (state.selectedTab) {
        MySpaceTab.Cloud -> {
          // The Cloud body gets all three scroll states and the prepare callbacks. The states are
          // hoisted here, so scroll positions survive tab switches.
          MySpaceCloud(state, onAction, gridState, listState, larkListState, imageStates, onPrepare, onPrepareCopy, onPrepareExport)
        }
        MySpaceTab.Lark -> {
          MySpaceLark(state, untitledDocument, onAction, larkListState)
        }
        MySpaceTab.Pc -> {
          // The Pc tab has no body and shows only the blank placeholder.
          BlankTab(MySpaceTab.Pc)
        }
      }
    }

    // The menu comes after the Column inside the Box, so it draws over the tab body. If no
    // artifact in state.artifacts has the menu's id, nothing is shown, but state.menu stays set.
    state.menu?.let { current ->
      val artifact = state.artifacts.firstOrNull { it.id == current.artifactId }
      if (artifact != null) {
        MySpaceMoreMenu(
          current,
          artifact,
          state.pinActionsEnabled,
          state.htmlShareEnabled,
          menuPosition.value,
          onAction
        )
      }
    }
  }
}
